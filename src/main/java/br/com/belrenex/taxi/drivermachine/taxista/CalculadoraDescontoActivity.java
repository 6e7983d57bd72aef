/*
 * Lets the driver type a fare and pick a payment type, then shows that type's discount percentage
 * and the discounted total in the configured currency. Setup data comes from
 * ConfiguracaoTaxistaSetupObj. With no payment types, the screen asks for an update, shows a
 * warning and closes instead of building the rest of the screen. The first payment type is
 * preselected, and each keystroke or dialog choice recomputes the labels through atualizarLabels
 * using the current tipoPagamento.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.FooterControllerActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.TipoPagamentoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.belrenex.taxi.drivermachine.util.EditTextMask;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Arrays;

public class CalculadoraDescontoActivity extends FooterControllerActivity {

    private TextView txtHeader;

    private EditText edtValor;

    private TextView txtValorTotal;

    private TextView txtValorDesconto;

    private RelativeLayout layTipoPagamento;

    private TextView txtPagamento;

    private TextView txtSiglaMoeda;

    ConfiguracaoTaxistaSetupObj configTaxistaObj;

    private LayoutInflater mInflater;

    /**
     * Selected payment type; atualizarLabels reads its discount, so it must be set before the
     * first call.
     */
    private TipoPagamentoObj tipoPagamento;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {

        // inicializarView posts to this handler, so it relies on this having run first.
        handler = new Handler();
        mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        this.setContentView(R.layout.calculadora_desconto);
    }

    @Override
    public void inicializarView() {

        super.inicializarView();

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.calculadoraDesconto);

        findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);

        Button btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                finish();
            }
        });

        configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(this);

        // A null or empty payment list would break both the default selection and the picker, so
        // setup is refreshed and the screen closes once the warning is acknowledged.
        if (configTaxistaObj.getTipo_pagamento() == null || configTaxistaObj.getTipo_pagamento().length == 0) {
            ConfiguracaoTaxistaUtil.forceUpdate(this, null);
            Util.showMessageAviso(this, "Erro de consistência. Por favor, aguarde alguns segundos e tente novamente.", new ICallback() {

                @Override
                public void callback(String mensagem, Serializable model) {

                    // finish is posted through the handler instead of being called inside the
                    // warning callback.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {

                            finish();
                        }
                    });
                }
            });

            // Returning here leaves the fare field and labels unbound, so none of the code below
            // runs.
            return;
        }

        // The first configured type is the default until the driver picks another.
        tipoPagamento = configTaxistaObj.getTipo_pagamento()[0];

        layTipoPagamento = (RelativeLayout) findViewById(R.id.layTipoPagamento);
        layTipoPagamento.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mostrarTiposPagamento();
            }
        });

        txtPagamento = (TextView) findViewById(R.id.txtPagamento);
        txtSiglaMoeda = (TextView) findViewById(R.id.txtSiglaMoeda);
        txtValorDesconto = (TextView) findViewById(R.id.txtValorDesconto);
        txtValorTotal = (TextView) findViewById(R.id.txtValorTotal);

        txtSiglaMoeda = (TextView) findViewById(R.id.txtSiglaMoeda);
        txtSiglaMoeda.setText(configTaxistaObj.getSiglaMoeda());

        edtValor = (EditText) this.findViewById(R.id.edtValorCorrida);
        // The mask watcher is added before the label watcher, and the cursor is placed at the end
        // of whatever text is already there.
        edtValor.addTextChangedListener(EditTextMask.insert(edtValor, 2));
        edtValor.setSelection(edtValor.getText().length());
        edtValor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                atualizarLabels();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* NOT USED */ }

            @Override
            public void afterTextChanged(Editable s) { /* NOT USED */ }
        });

        edtValor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Next, Done, Go or a hardware Enter moves on to choosing the payment type and
                // hides the keyboard; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    mostrarTiposPagamento();
                    ManagerUtil.hideSoftKeyboard(CalculadoraDescontoActivity.this);
                    return true;
                } else
                    return false;
            }
        });

        // After 400 ms the fare field takes focus and the keyboard opens, so the driver can type
        // right away.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                edtValor.requestFocus();
                ManagerUtil.showSoftKeyboard(CalculadoraDescontoActivity.this, edtValor);
            }
        }, 400);

        // Fills the labels at once; an empty fare counts as 0.
        atualizarLabels();
    }

    /**
     * Builds one label per payment type and lets the driver switch the active type.
     */
    protected void mostrarTiposPagamento() {

        final TipoPagamentoObj[] pagamentosArray = configTaxistaObj.getTipo_pagamento();
        String[] pagamentosList = new String[pagamentosArray.length];

        for (int i = 0; i < pagamentosArray.length; i++) {

            String tipoPagamento = pagamentosArray[i].getNome();

            // Only types with a positive discount get a suffix; for example, a type with discount
            // 10 is listed as its name followed by " (10% off)".
            if (pagamentosArray[i].getDesconto() > 0) {
                tipoPagamento += " (" + pagamentosArray[i].getDesconto() + "% off)";
            }

            pagamentosList[i] = tipoPagamento;
        }

        // The loop's local tipoPagamento is out of scope here, so this finds the field's current
        // selection using equals; -1 leaves nothing checked.
        int idx = Arrays.asList(pagamentosArray).indexOf(tipoPagamento);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.formaPagamento).setCancelable(true)
                .setSingleChoiceItems(pagamentosList, idx, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        String nome = pagamentosArray[item].getNome();

                        txtPagamento.setText(nome);
                        tipoPagamento = pagamentosArray[item];
                        atualizarLabels();

                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void atualizarLabels() {

        // Dots are stripped as thousands separators and the comma becomes the decimal point; for
        // example, "1.234,50" becomes "1234.50", which parses to 1234.5.
        String valorString = edtValor.getText().toString().trim().replace(".", "").replace(",", ".");
        double valor = 0;

        if (!Util.ehVazio(valorString)) {
            valor = Double.parseDouble(valorString);
        }

        // The percentage label and the total both come from the selected type, so switching types
        // updates both together.
        Integer desconto = tipoPagamento.getDesconto();
        double totalComDesconto = Util.aplicarDesconto(valor, desconto);

        txtValorDesconto.setText( desconto + "%" );
        txtValorTotal.setText(Util.formatarMoeda(totalComDesconto, configTaxistaObj.getSiglaMoeda()));
    }
}
