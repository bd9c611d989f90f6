package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

/**
 * Classe que verifica se o texto fornecido no EditText é um numero que esta dentro de um range especifico.
 * Checa se o numero é >= Min e <= Max
 * ATENÇÂO, esse Validador SERVE PARA VERIFICAR DE FATO UM NUMERO FLOAT. SIGNIFICA QUE VAI DAR ERRADO SE O CARACTERE PONTO FLUTUANTE for diferente de PONTO.
 */
public class FloatNumericRangeValidator extends Validator {

    /**
     * Both bounds are inclusive, so min and max themselves pass; min greater than max makes every
     * value fail.
     */
    private float floatmin, floatmax;

    /**
     * @param _customErrorMessage mensagem do erro
     * @param min                 minimo
     * @param max                 maximo (incluindo)
     */
    public FloatNumericRangeValidator(String _customErrorMessage, float min, float max) {
        super(_customErrorMessage);
        this.floatmin = min;
        this.floatmax = max;
    }


    @Override
    public boolean isValid(EditText et) {
        try {
            // Float.parseFloat accepts only a dot as decimal separator, so "1,5" throws and is
            // reported invalid rather than crashing.
            float value = Float.parseFloat(et.getText().toString());
            return value >= floatmin && value <= floatmax;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
