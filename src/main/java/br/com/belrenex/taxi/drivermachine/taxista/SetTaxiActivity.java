/*
 * Screen where a driver reviews and confirms the vehicle's filters: accepted payment methods,
 * request requirements and, when the setup allows it, a maximum discount. onCreate marks the
 * vehicle unconfirmed and saves that, then copies the saved filters into filtroTaxistaObj, which
 * the three dialogs edit and mostrarDados displays. Confirming sends filtroTaxistaObj through
 * SalvarFiltrosService. Only a successful response copies the filters back into taxiObj, marks the
 * vehicle confirmed, saves it and opens MainTaxistaActivity. A discount must be picked before
 * sending, and picking it from the confirm path submits again automatically.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.BaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.FiltroTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.SalvarFiltrosService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class SetTaxiActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView txtPagamentos;
    private TextView txtExigencias;

    private Button btnBackHeader;
    private Button btnContinueHeader;
    private Button btnConfirmar;

    /**
     * Stored setup; receives the edited filters and is saved only after a successful response.
     */
    private TaxiSetupObj taxiObj = null;

    private View layPagamentos;
    private View layExigencias;
    private View layDesconto;
    private Button btnDescontoMaximo;

    /**
     * Discount options read in carregarDados; setDesconto maps a chosen list index back to one of
     * these values.
     */
    private Integer[] array_limite_descontos;
    /**
     * Created in onCreate on the main thread; the service and dialog callbacks post their UI work
     * through it.
     */
    private Handler handler;

    /**
     * Set when the server rejects the app-card payment filter; makes setPagamentos label that
     * option as not enabled.
     */
    private boolean alerta_cartao_app = false;
    /**
     * True once a discount has been picked in the dialog; until then mostrarDados shows a prompt
     * and validarDados blocks sending.
     */
    private boolean escolheuDesconto = false;

    /**
     * True when the discount dialog was reached from the confirm button, so that picking a value
     * submits again; cleared when the discount button opens the dialog directly.
     */
    private boolean dadosConfirmados = false;

    private ConfiguracaoTaxistaSetupObj confSetupObj;

    /**
     * Working copy that the dialogs edit and that is sent to the server; taxiObj takes its values
     * only after a successful response.
     */
    private SalvarFiltrosService.FiltrosObj filtroTaxistaObj;
    /**
     * Kept so onPause can hide its progress indicator; stays null until the first confirm.
     */
    private SalvarFiltrosService filtrosService;

    @Override
    public void onPause() {
        super.onPause();
        if(this.filtrosService != null){
            this.filtrosService.hideProgress();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settaxi);
        handler = new Handler();

        this.confSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        taxiObj = TaxiSetupObj.carregar(this);

        // Any earlier confirmation is dropped as soon as this screen opens, so leaving without
        // confirming leaves the vehicle unconfirmed.
        taxiObj.setVeiculoConfirmado(false);
        taxiObj.salvar(this);

        inicializarView();

        carregarDados();
    }


    private void carregarDados() {
        this.filtroTaxistaObj = new SalvarFiltrosService.FiltrosObj();
        this.filtroTaxistaObj.setFiltros_pagamento(taxiObj.getFiltros_pagamento());
        this.filtroTaxistaObj.setFiltros_solicitacao(taxiObj.getFiltros_solicitacao());
        this.filtroTaxistaObj.setDesconto_maximo(taxiObj.getDesconto_maximo());

        this.array_limite_descontos = ConfiguracaoTaxistaSetupObj.carregar(this).getLista_desconto();

        mostrarDados();
    }

    /**
     * Rebuilds the text summaries from filtroTaxistaObj; called once at load and again after each
     * dialog closes.
     */
    private void mostrarDados() {
        String pagamentos = getString(R.string.dinheiro);

        int pagamentosSelecionados = 0;
        for(int h = 0; h < this.filtroTaxistaObj.getFiltros_pagamento().length; h++){
            if(this.filtroTaxistaObj.getFiltros_pagamento()[h].getChecked() == 1){
                pagamentosSelecionados++;
                // pagamentos starts with the cash label, so every checked label is appended after
                // a comma. Example: labels A and B checked gives the cash label followed by ", A,
                // B". With nothing checked, the text is replaced by the cash-only string.
                pagamentos = pagamentos + ((pagamentos.length() > 0) ? ", " : "") + this.filtroTaxistaObj.getFiltros_pagamento()[h].getLabel();
            }
        }
        pagamentos = (pagamentosSelecionados == 0) ? getString(R.string.somente_dinheiro) : pagamentos;

        txtPagamentos.setText(pagamentos);

        String exigencias = "";
        int exigenciasSelecionados = 0;
        for(int h = 0; h < this.filtroTaxistaObj.getFiltros_solicitacao().length; h++){
            if(this.filtroTaxistaObj.getFiltros_solicitacao()[h].getChecked() == 1){
                exigenciasSelecionados++;
                // exigencias starts empty, so the first label gets no comma: A, then A, B.
                exigencias = exigencias + ((exigencias.length() > 0) ? ", " : "") + this.filtroTaxistaObj.getFiltros_solicitacao()[h].getLabel();
            }
        }
        exigencias = (exigenciasSelecionados == 0) ? getString(R.string.nenhum) : exigencias;

        txtExigencias.setText(exigencias);

        // The discount row is shown only when choosing is allowed and the list is non-empty;
        // otherwise the row is hidden and the discount on the in-memory taxiObj is cleared.
        if(this.confSetupObj.isPermite_escolher_desconto_maximo() &&
                this.confSetupObj.getLista_desconto() != null &&
                this.confSetupObj.getLista_desconto().length > 0) {
            if(escolheuDesconto)  {

                if(this.filtroTaxistaObj.getDesconto_maximo() == null) {
                    // After a choice, a missing value falls back to the setup's largest discount.
                    this.filtroTaxistaObj.setDesconto_maximo(this.confSetupObj.getMaiorDesconto());
                }

                // A value of 0 means no discount and gets its own text instead of a percentage.
                if(this.filtroTaxistaObj.getDesconto_maximo() == 0){
                    btnDescontoMaximo.setText(getString(R.string.sem_desconto));
                }else {
                    btnDescontoMaximo.setText(getString(R.string.percentual_de_desconto, this.filtroTaxistaObj.getDesconto_maximo()));
                }
                btnDescontoMaximo.setTextColor(getResources().getColor(R.color.amarelinho));
            }else{
                btnDescontoMaximo.setText("Escolha um desconto");
                btnDescontoMaximo.setTextColor(getResources().getColor(R.color.solid_white));
            }
        }else{
            layDesconto.setVisibility(View.GONE);
            this.taxiObj.setDesconto_maximo(null);
        }
    }

    private void inicializarView() {

        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.ajustes);

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setText(R.string.voltar);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back leads to the login screen, not the previous one, and closes this screen.
                Intent intent = new Intent(SetTaxiActivity.this, LoginTaxistaActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnContinueHeader = (Button) findViewById(R.id.btnContinueHeader);

        // The header continue button is hidden here; going on is done through btnConfirmar.
        btnContinueHeader.setVisibility(View.GONE);


        layPagamentos = findViewById(R.id.layPagamentos);
        layPagamentos.setOnClickListener(this);

        layExigencias = findViewById(R.id.layExigencias);
        layExigencias.setOnClickListener(this);

        txtPagamentos = (TextView)findViewById(R.id.txtPagamentos);
        txtExigencias = (TextView)findViewById(R.id.txtExigencias);

        layDesconto = findViewById(R.id.layDesconto);

        btnDescontoMaximo = (Button) findViewById(R.id.btnDescontoMaximo);
        btnDescontoMaximo.setOnClickListener(this);

        btnConfirmar = (Button) findViewById(R.id.btnConfirmarDados);
        btnConfirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before validating so that, if validation opens the discount dialog, picking
                // a value submits again through performClick.
                dadosConfirmados = true;

                if(!validarDados()) return;

                try {
                    // The callback's work is posted to handler so it runs on the main thread where
                    // handler was created.
                    SetTaxiActivity.this.filtrosService = new SalvarFiltrosService(SetTaxiActivity.this, new ICallback() {
                        @Override
                        public void callback(final String msgErro, final Serializable resposta) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // aviso stays -1 only for a successful response; any other
                                    // outcome leads to one of the messages below.
                                    int aviso = -1;
                                    if (resposta != null && ((DefaultObj) resposta).isSuccess()) {
                                        // Only at this point are the edited filters copied into
                                        // taxiObj and saved with the vehicle marked confirmed.
                                        taxiObj.setDesconto_maximo(filtroTaxistaObj.getDesconto_maximo());
                                        taxiObj.setFiltros_solicitacao(filtroTaxistaObj.getFiltros_solicitacao());
                                        taxiObj.setFiltros_pagamento(filtroTaxistaObj.getFiltros_pagamento());
                                        taxiObj.setVeiculoConfirmado(true);

                                        taxiObj.salvar(SetTaxiActivity.this);
                                        Intent intent = new Intent(SetTaxiActivity.this, MainTaxistaActivity.class);
                                        intent.putExtra("br.com.belrenex.drivermachine.MainTaxistaActivity", true);
                                        startActivity(intent);

                                        finish();
                                    } else {
                                        aviso = 1;
                                    }
                                    if (aviso != -1) {
                                        // If the first validation error is on aceita_cartao_app,
                                        // the payment dialog is reopened after the message, with
                                        // that option labelled as not enabled, and no other
                                        // message is shown.
                                        if (resposta != null && ((DefaultObj) resposta).getValidationErrors() != null
                                                && ((DefaultObj) resposta).getValidationErrors().length > 0
                                                && "aceita_cartao_app".equals(((DefaultObj) resposta).getValidationErrors()[0].getField())){
                                            alerta_cartao_app = true;
                                            Util.showMessageAviso(SetTaxiActivity.this, ((DefaultObj) resposta).getValidationErrors()[0].getMessage(), new ICallback() {
                                                @Override
                                                public void callback(String msg, Serializable dto) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setPagamentos();
                                                        }
                                                    });
                                                }
                                            });
                                            return;
                                        }
                                        // Otherwise the message comes from, in order, the service
                                        // error text, the first validation error, or the
                                        // no-internet string.
                                        if(!Util.ehVazio(msgErro)) {
                                            Util.showMessageAviso(SetTaxiActivity.this, msgErro);
                                        }else if (resposta != null && ((DefaultObj) resposta).getValidationErrors() != null
                                                && ((DefaultObj) resposta).getValidationErrors().length > 0){
                                            Util.showMessageAviso(SetTaxiActivity.this, ((DefaultObj) resposta).getValidationErrors()[0].getMessage());
                                        }else{
                                            Util.showMessageAviso(SetTaxiActivity.this, R.string.internetNOK);
                                        }
                                    }
                                }
                            });
                        }
                    });

                    ConfiguracaoObj configuracao = ConfiguracaoObj.carregar(SetTaxiActivity.this);
                    // user_id is the server registration token; taxista_id is the driver id from
                    // the saved setup.
                    SetTaxiActivity.this.filtroTaxistaObj.setUser_id(configuracao.getRegistroServidor().getToken());
                    SetTaxiActivity.this.filtroTaxistaObj.setTaxista_id(SetTaxiActivity.this.taxiObj.getTaxistaID());

                    // The service's own error display is turned off because the callback above
                    // shows the messages.
                    SetTaxiActivity.this.filtrosService.setShowErrorMessage(false);
                    SetTaxiActivity.this.filtrosService.enviar(SetTaxiActivity.this.filtroTaxistaObj);
                } catch (Exception e){
                }

            }
        });

        // When filters cannot be changed, the three controls are disabled and lose their
        // background; onClick also checks this setting and shows a notice.
        if(!this.confSetupObj.isPermite_alterar_filtros()) {
            layPagamentos.setEnabled(false);
            layPagamentos.setBackground(null);
            layExigencias.setEnabled(false);
            layExigencias.setBackground(null);
            btnDescontoMaximo.setEnabled(false);
            btnDescontoMaximo.setBackground(null);
        }
    }

    /**
     * Blocks only when a discount must be chosen and none has been: it opens the discount dialog
     * and returns false, and sending then resumes from that dialog's handler.
     */
    public boolean validarDados() {

        if(this.confSetupObj.isPermite_escolher_desconto_maximo() &&
                this.array_limite_descontos != null && this.array_limite_descontos.length > 0){

            if(!escolheuDesconto) {
                setDesconto();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        if(this.confSetupObj.isPermite_alterar_filtros()){
            switch (view.getId()) {
                case R.id.layPagamentos:
                    setPagamentos();
                    break;
                case R.id.layExigencias:
                    setExigencias();
                    break;
                case R.id.btnDescontoMaximo:
                    // Opened directly, so picking a value only updates the display and does not
                    // submit.
                    dadosConfirmados = false;
                    setDesconto();
                    break;
                default:
                    break;
            }
        }else{
            Util.showMessageAviso(SetTaxiActivity.this, getResources().getString(R.string.naocadastrar));
        }

    }

    /**
     * Shows the payment filters as a multi-choice list and sets each item's checked flag to 1 or 0
     * in filtroTaxistaObj's array as the user taps; the dialog's button listener only refreshes
     * the summaries.
     */
    private void setPagamentos() {
        final FiltroTaxistaObj[] filtro_pagamento = this.filtroTaxistaObj.getFiltros_pagamento();

        String[] labels = new String[filtro_pagamento.length];
        boolean[] checkedItems = new boolean[filtro_pagamento.length];

        for (int i = 0; i < filtro_pagamento.length; i++) {
            // After an app-card rejection, that option keeps its check state but its label says it
            // is not enabled.
            if(this.alerta_cartao_app && "aceita_cartao_app".equals(filtro_pagamento[i].getFiltro_id())) {
                labels[i] = getString(R.string.pagamento_nao_habilitado, filtro_pagamento[i].getLabel());
            }else{
                labels[i] = filtro_pagamento[i].getLabel();
            }
            checkedItems[i] = (filtro_pagamento[i].getChecked() == 1);
        }

        Util.showMultiChoiceDialog(this, getString(R.string.alerta_filtros_pagamento_title), labels, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Ignores an index past the array or an empty slot.
                if (which < filtro_pagamento.length && filtro_pagamento[which] != null) {
                    filtro_pagamento[which].setChecked((isChecked) ? 1 : 0);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mostrarDados();
            }
        });
    }

    private void setExigencias() {
        final FiltroTaxistaObj[] filtros_solicitacao = this.filtroTaxistaObj.getFiltros_solicitacao();

        // An empty requirement list shows a notice instead of an empty dialog.
        if(filtros_solicitacao.length == 0){
            Util.showMessageAviso(SetTaxiActivity.this, R.string.alerta_filtros_solicitacao_vazio);
            return;
        }

        String[] labels = new String[filtros_solicitacao.length];
        boolean[] checkedItems = new boolean[filtros_solicitacao.length];

        for (int i = 0; i < filtros_solicitacao.length; i++) {
            labels[i] = filtros_solicitacao[i].getLabel();
            checkedItems[i] = (filtros_solicitacao[i].getChecked() == 1);
        }

        Util.showMultiChoiceDialog(this, getString(R.string.alerta_filtros_solicitacao_title), labels, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (which < filtros_solicitacao.length && filtros_solicitacao[which] != null) {
                    filtros_solicitacao[which].setChecked((isChecked) ? 1 : 0);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mostrarDados();
            }
        });
    }

    /**
     * Does nothing when the discount list is null or empty.
     */
    private void setDesconto() {
        if(this.array_limite_descontos != null && this.array_limite_descontos.length > 0){
            String[] labels = new String[this.array_limite_descontos.length];
            int pos = 0;
            for(int i = 0; i < this.array_limite_descontos.length; i++){
                // pos marks the current discount in the list and stays 0 if it is not found;
                // equals is used because both values are Integer objects and the current one may
                // be null. Example: list 0, 5, 10 with current 10 gives pos 2, and the labels are
                // the no-discount option followed by two percentage labels.
                if(this.array_limite_descontos[i].equals(this.filtroTaxistaObj.getDesconto_maximo())){
                    pos = i;
                }
                if(this.array_limite_descontos[i] == 0){
                    labels[i] = getString(R.string.sem_desconto_option);
                }else {
                    labels[i] = getString(R.string.percentual_de_desconto, this.array_limite_descontos[i]);
                }
            }
            Util.showSingleChoiceDialog(SetTaxiActivity.this, getString(R.string.alerta_desconto_maximo_title), labels, pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog aDialog = (AlertDialog) dialog;
                    // The chosen index is read from the dialog's list view, which needs the dialog
                    // to be an AlertDialog; it indexes array_limite_descontos, whose order matches
                    // labels.
                    int pos = aDialog.getListView().getCheckedItemPosition();
                    SetTaxiActivity.this.filtroTaxistaObj.setDesconto_maximo(SetTaxiActivity.this.array_limite_descontos[pos]);

                    escolheuDesconto = true;

                    mostrarDados();

                    // Submits again only when the dialog was opened by validarDados from the
                    // confirm button.
                    if(dadosConfirmados) {
                        btnConfirmar.performClick();
                    }
                }
            });
        }
    }

}
