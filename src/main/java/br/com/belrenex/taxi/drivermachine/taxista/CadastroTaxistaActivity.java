/*
 * Collects a driver's personal registration data into the shared CadTaxiObj singleton and then
 * opens the payment screen. The data covers name, email, phone, birth date, sex, face photo and
 * autonomy document status. Each onResume rebuilds the views from that singleton, so gravarDados
 * must copy the typed text back before any navigation, or the edits are overwritten on return.
 * Birth date and sex are chosen in dialogs that write straight into the singleton, and onClick
 * only opens them while registering or when the setup flag allows changes from the app. The static
 * objInterface field lets the static DatePickerFragment reach the same data even after the system
 * recreates it.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.SexoEnum;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Calendar;

public class CadastroTaxistaActivity extends CadastroBaseFragmentActivity implements View.OnClickListener {

    private TextView txtHeader;
    private Button btnBack;
    private Button btnContinua;

    private TextView txtFoto;
    private TextView txtAutonomia;
    private EditText edtNome;
    private EditText edtEmail;
    private EditText edtTelefone;
    private TextView txtDataNascimento;
    private TextView txtSexo;
    private View layDataNascimento;
    private View laySexo;
    private View layFoto;
    private View layAutonomia;

    private Handler handler;

    /**
     * Static so the static nested DatePickerFragment can read and write it; onCreate reassigns it
     * from getInstance each time.
     */
    private static CadTaxiObj objInterface;
    private ConfiguracaoTaxistaSetupObj configObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.cadastro_taxista);

        objInterface = CadTaxiObj.getInstance();
        configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
        handler = new Handler();

        inicializarView();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reloading on every resume makes changes made on the photo and autonomy screens show up
        // when the driver comes back.
        carregarDados();

        edtNome.requestFocus();

        // The name field takes focus, and 300 ms later the soft keyboard is hidden, so the screen
        // opens focused without the keyboard covering it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ManagerUtil.hideSoftKeyboard(CadastroTaxistaActivity.this);
            }
        }, 300);
    }

    public void onPause() {

        super.onPause();
    }

    /**
     * Fills every view from the singleton and decides which fields are editable; runs on each
     * resume and also from the date fragment when it has no callback.
     */
    @SuppressWarnings("deprecation")
    private void carregarDados() {

        // Autonomia is only complete when both front and back are present
        boolean temFoto = (!Util.ehVazio(objInterface.getFotoAutonomiaFrenteID()) ||
                objInterface.getAutonomiaFrente() != null)
                &&
                (
                objInterface.getAutonomiaVerso() != null || !Util.ehVazio(objInterface.getFotoAutonomiaVersoID())
                );

        // Example: a stored front ID with neither a back ID nor a back image leaves the label
        // blank; any front plus any back shows OK.
        txtAutonomia.setText(temFoto ? getResources().getString(R.string.ok) : "");
        // The photo counts as present if either its stored ID is non-empty or an image object is
        // held.
        txtFoto.setText(Util.ehVazio(objInterface.getFotoRostoID()) && objInterface.getFoto() == null ? "" : getResources().getString(R.string.ok));

        txtDataNascimento.setText(objInterface.getDataNascimento() == null ? "" : android.text.format.DateFormat.getMediumDateFormat(this).format(objInterface.getDataNascimento()));
        txtSexo.setText(objInterface.getSexo());

        edtEmail.setText(objInterface.getEmail());
        edtTelefone.setText(objInterface.getTelefone());

        // When changing an existing registration, email shows Done; otherwise the keyboard moves
        // from email to phone, which then shows Done.
        if (objInterface.isAlterandoCadastro()) {
            edtEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            edtEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            edtTelefone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Phone and email are editable only while registering; the name is also editable when the
        // setup allows changes from the app.
        ManagerUtil.setEditTextEnabled(edtTelefone, objInterface.isCadastrando());
        ManagerUtil.setEditTextEnabled(edtEmail, objInterface.isCadastrando());
        ManagerUtil.setEditTextEnabled(edtNome, objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app());
        edtNome.setText(objInterface.getNomeCompleto());
    }

    /**
     * Copies the trimmed text of the three typed fields into the singleton. It runs before each
     * navigation because the next onResume rewrites these fields from the singleton and would drop
     * unsaved typing.
     */
    private void gravarDados() {

        objInterface.setNomeCompleto(edtNome.getText().toString().trim());
        objInterface.setEmail(edtEmail.getText().toString().trim());
        objInterface.setTelefone(edtTelefone.getText().toString().trim());
    }

    private void inicializarView() {

        txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.cadastro);

        btnBack = (Button) findViewById(R.id.btnBackHeader);
        btnBack.setText(R.string.voltar);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btnContinua = (Button) findViewById(R.id.btnContinueHeader);
        btnContinua.setText(R.string.cont);
        btnContinua.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // validar returns true, so Continue always saves and opens the payment screen.
                if (!validar())
                    return;


                    gravarDados();

                    Intent i = new Intent(CadastroTaxistaActivity.this, CadPagamentoTaxistaActivity.class);
                    startActivity(i);
            }
        });

        txtAutonomia = (TextView) this.findViewById(R.id.txtAutonomia);
        txtDataNascimento = (TextView) this.findViewById(R.id.txtDataNascimento);
        txtFoto = (TextView) this.findViewById(R.id.txtFoto);
        txtSexo = (TextView) this.findViewById(R.id.txtSexo);
        edtNome = (EditText) this.findViewById(R.id.edtNomeCompleto);
        edtEmail = (EditText) this.findViewById(R.id.edtEmail);
        edtTelefone = (EditText) this.findViewById(R.id.edtTelefone);

        layDataNascimento = this.findViewById(R.id.laySetDataNascimento);
        // The date and sex rows share the activity's onClick, which checks edit permission; the
        // photo and autonomy rows open their own screens without that check.
        layDataNascimento.setOnClickListener(this);
        laySexo = this.findViewById(R.id.laySetSexo);
        laySexo.setOnClickListener(this);
        layFoto = this.findViewById(R.id.laySetFoto);
        layFoto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gravarDados();

                Intent i = new Intent(CadastroTaxistaActivity.this, CadFotoActivity.class);
                startActivity(i);
            }
        });

        layAutonomia = this.findViewById(R.id.laySetAutonomia);
        layAutonomia.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gravarDados();

                Intent i = new Intent(CadastroTaxistaActivity.this, CadAutonomiaActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Offers the two localized sex labels as a single-choice list and saves the tapped one.
     */
    private void mostrarListaSexo() {

        int indexCombo = 0;
        final String[] listaSexo = {
                this.getResources().getString(R.string.masculino),
                this.getResources().getString(R.string.feminino)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(R.string.sexo)
                .setCancelable(true);

        // -1 leaves no option checked when sex is empty; otherwise index 0 for a value SexoEnum
        // treats as male and 1 for anything else.
        if (Util.ehVazio(objInterface.getSexo()))
            indexCombo = -1;
        else
            indexCombo = SexoEnum.isMasculino(objInterface.getSexo()) ? 0 : 1;

        //Mostrar Lista
        builder.setSingleChoiceItems(
                listaSexo,
                indexCombo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // The localized label itself is stored as the sex value, so carregarDados
                        // can show it as is.
                        objInterface.setSexo(listaSexo[item]);
                        txtSexo.setText(objInterface.getSexo());
                        dialog.dismiss();
                    }
                }

        );
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The callback only formats the label, because onDateSet has already stored the date in the
     * singleton.
     */
    protected void showDatePickerDialog() {

        DialogFragment newFragment = new DatePickerFragment(new ICallback() {

            @Override
            public void callback(String mensagem, final Serializable model) {

                txtDataNascimento.setText(DateFormat.getMediumDateFormat(CadastroTaxistaActivity.this).format(model));
            }
        });
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Date picker whose result goes into the singleton, then either to the callback or to a full
     * reload of the hosting activity.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        Context ctx;
        ICallback callback;

        public DatePickerFragment() {
            // recriado pelo sistema (aparelho girado), sem o callback da tela
        }

        public DatePickerFragment(ICallback callback) {
            this.callback = callback;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the stored birth date as the default date in the picker

            final Calendar c = Calendar.getInstance();
            // With no stored birth date, the picker opens on today's date.
            if (objInterface.getDataNascimento() != null)
                c.setTime(objInterface.getDataNascimento());

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), R.style.TxmDialogStyle, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            Calendar cal = Calendar.getInstance();
            // Calendar.set keeps the current time of day; the month is zero-based, as the picker
            // supplies it.
            cal.set(year, month, day);
            objInterface.setDataNascimento(cal.getTime());

            // A fragment recreated through the empty constructor has no callback, so it reloads
            // the whole activity screen, which also shows the new date.
            if (callback != null)
                callback.callback(null, objInterface.getDataNascimento());
            else
                ((CadastroTaxistaActivity) getActivity()).carregarDados();
        }

    }

    @Override
    public void onClick(View v) {

        // Both dialogs open only while registering or when the setup allows changes from the app;
        // otherwise a warning is shown and nothing changes.
        if (objInterface.isCadastrando() || configObj.isPermite_alterar_cadastro_pelo_app())
            switch (v.getId()) {
                case R.id.laySetDataNascimento:
                    showDatePickerDialog();
                    break;
                case R.id.laySetSexo:
                    mostrarListaSexo();
                    break;
            }

        else {
            Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
        }
    }

    /**
     * Always true, so no field is checked before continuing.
     */
    public boolean validar() {

        return true;
    }
}
