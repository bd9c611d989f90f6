/*
 * Edits four groups of board settings and exchanges them with the board over UDP, with one request
 * and at most one reply per button press. Each lerdadosN sends a read request "10,1N,C". Each
 * salvarN first validates its group, then sends "12,1N," followed by the group's values and ",C".
 * Both pass the reply string to atualizaStatus, which picks the group to fill from the reply
 * header "20,2N". Groups 11/21, 12/22, 13/23 and 14/24 hold five, four, three and four fields.
 * Every exchange runs on the UI thread through Connection.client, which the StrictMode policy set
 * in onCreate allows.
 */
package com.lanneno.nivelplat;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;

public class TelaAjustes extends AppCompatActivity {
    /**
     * Each declaration line holds one group, in the order of packet groups 11 to 14. Within a
     * group, the field order matches the value order in its montaPacote and in atualizaStatus.
     */
    FormEditText editText_lim_des_pes, editText_pulso_desc_pes_off, editText_pulso_des_pes_on, editText_lim_sobe_pes, editText_lim_max_sobe_pes;
    FormEditText editText_tempomin_on_sobe_pes, editText_tempomax_on_sobe_pes, editText_tempomin_off_sobe_pes, editText_tempomax_of_sobe_pes;
    FormEditText editText_min_porc_enable_aju_inc, editText_dif_min, editText_dif_max;
    FormEditText editText_tempomin_on_inc_plat, editText_tempomax_on_inc_plat, editText_tempomin_off_inc_plat, editText_tempomax_off_inc_plat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_ajustes);
        // Lets Connection.client block the main thread from the button handlers while it sends and
        // then waits up to its 500 ms reply timeout.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        editText_lim_des_pes = findViewById(R.id.editText_lim_des_pes);
        editText_pulso_desc_pes_off = findViewById(R.id.editText_pulso_desc_pes_off);
        editText_pulso_des_pes_on = findViewById(R.id.editText_pulso_des_pes_on);
        editText_lim_sobe_pes = findViewById(R.id.editText_lim_sobe_pes);
        editText_lim_max_sobe_pes = findViewById(R.id.editText_lim_max_sobe_pes);
        editText_tempomin_on_sobe_pes = findViewById(R.id.editText_tempomin_on_sobe_pes);
        editText_tempomax_on_sobe_pes = findViewById(R.id.editText_tempomax_on_sobe_pes);
        editText_tempomin_off_sobe_pes = findViewById(R.id.editText_tempomin_off_sobe_pes);
        editText_tempomax_of_sobe_pes = findViewById(R.id.editText_tempomax_of_sobe_pes);
        editText_min_porc_enable_aju_inc = findViewById(R.id.editText_min_porc_enable_aju_inc);
        editText_dif_min = findViewById(R.id.editText_dif_min);
        editText_dif_max = findViewById(R.id.editText_dif_max);
        editText_tempomin_on_inc_plat = findViewById(R.id.editText_tempomin_on_inc_plat);
        editText_tempomax_on_inc_plat = findViewById(R.id.editText_tempomax_on_inc_plat);
        editText_tempomin_off_inc_plat = findViewById(R.id.editText_tempomin_off_inc_plat);
        editText_tempomax_off_inc_plat = findViewById(R.id.editText_tempomax_off_inc_plat);
    }

    /**
     * The && chain stops at the first field whose testValidity returns false, so later fields in
     * the group are not tested on that press.
     */
    public boolean camposOk1() {
        return editText_lim_des_pes.testValidity() && editText_pulso_desc_pes_off.testValidity() && editText_pulso_des_pes_on.testValidity() && editText_lim_sobe_pes.testValidity()
                && editText_lim_max_sobe_pes.testValidity();
    }

    public void lerdados1(View v) {
        // Read request for group 1. The reply goes straight to atualizaStatus; on any failure,
        // including no reply within the timeout, Connection.client returns "exp" instead.
        String dado = new Connection().client("10,11,C", "192.168.4.1");
        atualizaStatus(dado);
    }

    public void lerdados2(View v) {
        String dado = new Connection().client("10,12,C", "192.168.4.1");
        atualizaStatus(dado);

    }

    public void lerdados3(View v) {
        String dado = new Connection().client("10,13,C", "192.168.4.1");
        atualizaStatus(dado);
    }

    public void lerdados4(View v) {
        String dado = new Connection().client("10,14,C", "192.168.4.1");
        atualizaStatus(dado);
    }

    public boolean campos2ok() {
        return editText_tempomin_on_sobe_pes.testValidity() && editText_tempomax_on_sobe_pes.testValidity() &&
                editText_tempomin_off_sobe_pes.testValidity() && editText_tempomax_of_sobe_pes.testValidity();
    }

    public boolean camposOk3() {
        return editText_min_porc_enable_aju_inc.testValidity() && editText_dif_min.testValidity() &&
                editText_dif_max.testValidity();
    }

    public boolean campos4ok() {
        return editText_tempomin_on_inc_plat.testValidity() && editText_tempomax_on_inc_plat.testValidity()
                && editText_tempomin_off_inc_plat.testValidity() && editText_tempomax_off_inc_plat.testValidity();
    }

    /**
     * Nothing is sent unless every field in the group passes. The reply to a save is parsed like a
     * read reply, so a "20,21,..." answer rewrites the group's fields with the board's values.
     */
    public void salvar1(View v) {
        if (camposOk1()) { //verifica se campos estao ok
            String dado = new Connection().client(montaPacote1(), "192.168.4.1");
            atualizaStatus(dado);
        } else {
            Toast.makeText(this, "Preecha todos os campos com inteiros positivos!", Toast.LENGTH_LONG).show();
        }
    }

    public void salvar2(View v) {
        if (campos2ok()) {
            String dado = new Connection().client(montaPacote2(), "192.168.4.1");
            atualizaStatus(dado);
        } else {
            Toast.makeText(this, "Preecha todos os campos com inteiros positivos!", Toast.LENGTH_LONG).show();
        }

    }

    public void salvar3(View v) {
        if (camposOk3()) {
            String dado = new Connection().client(montaPacote3(), "192.168.4.1");
            atualizaStatus(dado);
        } else {
            Toast.makeText(this, "Preecha todos os campos com inteiros positivos!", Toast.LENGTH_LONG).show();
        }
    }

    public void salvar4(View v) {
        if (campos4ok()) {
            String dado = new Connection().client(montaPacote4(), "192.168.4.1");
            atualizaStatus(dado);
        } else {
            Toast.makeText(this, "Preecha todos os campos com inteiros positivos!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Field text is joined unchanged in field order. For example, with 100, 5, 10, 200 and 300
     * typed in, the packet is "12,11,100,5,10,200,300,C".
     */
    public String montaPacote1() {
        return "12,11," + editText_lim_des_pes.getText().toString() + "," + editText_pulso_desc_pes_off.getText().toString() + "," + editText_pulso_des_pes_on.getText().toString() + "," +
                editText_lim_sobe_pes.getText().toString() + "," + editText_lim_max_sobe_pes.getText().toString() + ",C";
    }

    public String montaPacote2() {
        return "12,12," + editText_tempomin_on_sobe_pes.getText().toString() + "," + editText_tempomax_on_sobe_pes.getText().toString() + ","
                + editText_tempomin_off_sobe_pes.getText().toString() + "," + editText_tempomax_of_sobe_pes.getText().toString() + ",C";
    }

    public String montaPacote3() {
        // Three values, so with 5, 1 and 9 typed in, the packet is "12,13,5,1,9,C".
        return "12,13," + editText_min_porc_enable_aju_inc.getText().toString() + "," + editText_dif_min.getText().toString() + "," + editText_dif_max.getText().toString() + ",C";

    }

    public String montaPacote4() {
        return "12,14," + editText_tempomin_on_inc_plat.getText().toString() + "," + editText_tempomax_on_inc_plat.getText().toString() + "," +
                editText_tempomin_off_inc_plat.getText().toString() + "," + editText_tempomax_off_inc_plat.getText().toString() + ",C";
    }

    public void voltar(View v) {
        finish();

    }

    /**
     * "exp" is the string Connection.client returns when any exception occurs; a null reply is
     * ignored silently.
     */
    public void atualizaStatus(String dado) {
        System.out.println(dado);
        String[] separa;
        if (dado != null) {
            if (dado.equals("exp")) {
                Toast.makeText(this, "Erro ao receber dados!", Toast.LENGTH_SHORT).show();
            } else {
                // Replacement characters are removed before splitting on commas.
                separa = dado.replaceAll("\uFFFD", "").split(",");
                try {
                    // The four header checks are independent. A reply whose first two items match
                    // none of them changes nothing and shows no toast. A one-item reply makes
                    // separa[1] throw, which the catch turns into the error toast.
                    if (separa[0].equals("20") && separa[1].equals("21")) {
                        // Fields are set one at a time. A short reply such as "20,21,7,8" sets the
                        // first two fields, then separa[4] throws. The catch shows the error
                        // toast, and the remaining fields keep their old text.
                        editText_lim_des_pes.setText(separa[2]);
                        editText_pulso_desc_pes_off.setText(separa[3]);
                        editText_pulso_des_pes_on.setText(separa[4]);
                        editText_lim_sobe_pes.setText(separa[5]);
                        editText_lim_max_sobe_pes.setText(separa[6]);
                        Toast.makeText(this, "Dados recebidos!", Toast.LENGTH_SHORT).show();
                    }
                    if (separa[0].equals("20") && separa[1].equals("22")) {
                        editText_tempomin_on_sobe_pes.setText(separa[2]);
                        editText_tempomax_on_sobe_pes.setText(separa[3]);
                        editText_tempomin_off_sobe_pes.setText(separa[4]);
                        editText_tempomax_of_sobe_pes.setText(separa[5]);
                        Toast.makeText(this, "Dados recebidos!", Toast.LENGTH_SHORT).show();
                    }
                    if (separa[0].equals("20") && separa[1].equals("23")) {
                        editText_min_porc_enable_aju_inc.setText(separa[2]);
                        editText_dif_min.setText(separa[3]);
                        editText_dif_max.setText(separa[4]);
                        Toast.makeText(this, "Dados recebidos!", Toast.LENGTH_SHORT).show();
                    }
                    if (separa[0].equals("20") && separa[1].equals("24")) {
                        editText_tempomin_on_inc_plat.setText(separa[2]);
                        editText_tempomax_on_inc_plat.setText(separa[3]);
                        editText_tempomin_off_inc_plat.setText(separa[4]);
                        editText_tempomax_off_inc_plat.setText(separa[5]);
                        Toast.makeText(this, "Dados recebidos!", Toast.LENGTH_SHORT).show();
                    }
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                    Toast.makeText(this, "Erro ao receber dados!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
