/*
 * Robolectric tests drive TelaAjustes against the board process that PlacaDeTeste starts once for
 * the class, whose four groups of settings start at "0". Each lerdadosN reads group N from the
 * board and fills that group's fields. Each salvarN checks its fields, sends the group and shows
 * "Dados recebidos!" when the board replies. Saved values stay on the board for the later tests in
 * the class, so each test asserts values only in a group no other test changes.
 */
package com.lanneno.nivelplat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelaAjustesTest {
    /**
     * Must match the activity's toast text exactly, spelling included.
     */
    static final String INVALIDO = "Preecha todos os campos com inteiros positivos!";

    @ClassRule
    public static PlacaDeTeste placa = new PlacaDeTeste();

    static TelaAjustes tela() {
        return Robolectric.buildActivity(TelaAjustes.class).setup().get();
    }

    @Test
    public void lerdadosFillsTheGroupWithTheBoardValues() {
        TelaAjustes tela = tela();
        // The board starts every group at zeros, so the fields read back as "0".
        tela.lerdados4(null);
        assertEquals("Dados recebidos!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", tela.editText_tempomin_on_inc_plat.getText().toString());
        assertEquals("0", tela.editText_tempomax_off_inc_plat.getText().toString());
    }

    @Test
    public void salvarSendsTheGroupAndTheBoardKeepsIt() {
        TelaAjustes tela = tela();
        tela.editText_lim_des_pes.setText("5");
        tela.editText_pulso_desc_pes_off.setText("10");
        tela.editText_pulso_des_pes_on.setText("20");
        tela.editText_lim_sobe_pes.setText("30");
        tela.editText_lim_max_sobe_pes.setText("40");
        // A write packet is code 12, group 11, the five values in field order, then C; the board
        // keeps it only when it has exactly five values.
        assertEquals("12,11,5,10,20,30,40,C", tela.montaPacote1());
        tela.salvar1(null);
        assertEquals("Dados recebidos!", ShadowToast.getTextOfLatestToast());

        // A fresh screen reads group 1 back, so the values come from the board, not from the first
        // screen's fields.
        TelaAjustes outra = tela();
        outra.lerdados1(null);
        assertEquals("5", outra.editText_lim_des_pes.getText().toString());
        assertEquals("40", outra.editText_lim_max_sobe_pes.getText().toString());
    }

    @Test
    public void aGroupJustReadSavesUnchanged() {
        TelaAjustes tela = tela();
        tela.lerdados2(null);
        ShadowToast.reset();
        // The zeros just read pass validation and save without setting an error.
        tela.salvar2(null);
        assertEquals("Dados recebidos!", ShadowToast.getTextOfLatestToast());
        assertNull(tela.editText_tempomax_of_sobe_pes.getError());
    }

    @Test
    public void salvarRefusesEmptyOrNonNumericFieldsAndSendsNothing() {
        TelaAjustes tela = tela();
        tela.editText_min_porc_enable_aju_inc.setText("1");
        tela.editText_dif_max.setText("3");
        // editText_dif_min is left empty, so the save is refused and the error lands on that
        // field.
        tela.salvar3(null);
        assertEquals(INVALIDO, ShadowToast.getTextOfLatestToast());
        assertNotNull(tela.editText_dif_min.getError());

        tela.editText_dif_min.setText("x");
        ShadowToast.reset();
        tela.salvar3(null);
        assertEquals(INVALIDO, ShadowToast.getTextOfLatestToast());
        assertNotNull(tela.editText_dif_min.getError());

        // The group still reads as zeros, so neither refused save sent anything.
        tela.lerdados3(null);
        assertEquals("0", tela.editText_min_porc_enable_aju_inc.getText().toString());
        assertEquals("0", tela.editText_dif_max.getText().toString());
    }

    @Test
    public void aSilentOrUnknownBoardShowsAnErrorAndTheNextReadStillWorks() {
        // Nothing answers at the silent address, so the read ends with the error toast.
        PlacaDeTeste.silenciosa(() -> {
            tela().lerdados1(null);
            assertEquals("Erro ao receber dados!", ShadowToast.getTextOfLatestToast());
            // An address that can't be looked up fails after the send socket is bound.
            System.setProperty("placa.ip", "[");
            tela().lerdados1(null);
            assertEquals("Erro ao receber dados!", ShadowToast.getTextOfLatestToast());
        });
        // Back at the board, a read succeeds right after both failures.
        tela().lerdados1(null);
        assertEquals("Dados recebidos!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voltarClosesTheScreen() {
        TelaAjustes tela = tela();
        tela.voltar(null);
        assertTrue(tela.isFinishing());
    }
}
