/*
 * Walks a new driver registration from the launcher screens through personal data, face and
 * document photos, address and car screens. It then logs that driver in, edits the name through
 * the settings menu and checks each result on ServidorDespacho. Smaller tests cover an edit where
 * the server holds no birth date or photos, a date dialog across an activity recreation, the back
 * document side with no photo, and a state chosen while the server is stopped. Helpers open each
 * screen from the intent the previous one started, answer dialogs and feed photo results back.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import static br.com.belrenex.taxi.drivermachine.ServidorDeTeste.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.*;

import com.google.gson.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import br.com.belrenex.taxi.drivermachine.*;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.util.EnderecoUtil;
import stubs.server.ServidorDespacho;

/** Cadastro de um novo taxista pela tela de login, o login dele e a alteracao do cadastro pelo menu. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTaxistaTest {

    @After
    public void tearDown() {
        parar();
    }

    /**
     * A botao of 0 skips the click, for screens the previous one starts on its own, as
     * ChooseActivity and the splash do here.
     */
    private static Activity abrir(Activity de, int botao, Class<? extends Activity> tela) throws Exception {
        if (botao != 0) de.findViewById(botao).performClick();
        return Robolectric.buildActivity(tela, proximaActivity(de, tela)).setup().get();
    }

    private static void texto(Activity a, int id, String valor) {
        ((TextView) a.findViewById(id)).setText(valor);
    }

    /**
     * Idles the main looper after the click, so a dialog shown through a posted task exists before
     * the latest dialog is read.
     */
    private static AlertDialog dialogo(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks every row whose text starts with item, so a short prefix can match several rows; the
     * trailing space in values like "PA " narrows the match.
     */
    private static void escolher(Activity a, int id, String item) {
        AlertDialog d = dialogo(a, id);
        for (int i = 0; i < d.getListView().getCount(); i++)
            if (String.valueOf(d.getListView().getItemAtPosition(i)).startsWith(item)) shadowOf(d).clickOnItem(i);
    }

    private static void digitar(Activity a, int id, int campo, String valor) {
        AlertDialog d = dialogo(a, id);
        ((TextView) d.findViewById(campo)).setText(valor);
        d.findViewById(R.id.btnOK).performClick();
    }

    /**
     * The activity started for a result is answered with RESULT_OK and the given data intent; if
     * the click started nothing, getNextStartedActivityForResult returns null and this throws.
     */
    private static void foto(Activity a, int botao, Intent resultado) {
        a.findViewById(botao).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, resultado);
    }

    /**
     * Reads the last entry of the server's taxistas array, which the registration test takes as
     * the driver just created; an empty array makes get(-1) throw.
     */
    private static String taxista(String campo) {
        JsonArray t = ServidorDespacho.estado().getAsJsonArray("taxistas");
        return t.get(t.size() - 1).getAsJsonObject().get(campo).getAsString();
    }

    @Test
    public void cadastroLoginEAlteracao() throws Exception {
        iniciar();
        Activity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // The condition ends once rodarServicosIniciados reports a messaging service, or the
        // choose screen has started another activity.
        aguardar(() -> rodarServicosIniciados(TxmFirebaseMessagingService.class) > 0
                || shadowOf(choose).peekNextStartedActivity() != null);
        Activity splash = abrir(choose, 0, SplashActivity.class);
        // Advances the main looper by four seconds, so tasks posted with delays up to that long
        // run before the login screen is taken.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Activity dados = abrir(abrir(splash, 0, LoginTaxistaActivity.class), R.id.btnCadastrar, CadastroTaxistaActivity.class);
        texto(dados, R.id.edtNomeCompleto, "Pedro Novo");
        texto(dados, R.id.edtEmail, "pedro@belrenex.com.br");
        texto(dados, R.id.edtTelefone, "91966665555");
        DatePickerDialog data = (DatePickerDialog) dialogo(dados, R.id.laySetDataNascimento);
        // Months are zero-based in updateDate, so 2 sets 20 March 1985.
        data.updateDate(1985, 2, 20);
        data.getButton(Dialog.BUTTON_POSITIVE).performClick();
        escolher(dados, R.id.laySetSexo, dados.getString(R.string.masculino));

        // A 40 by 40 PNG is written to a temp file and returned as a file URI, the way a gallery
        // pick answers.
        File png = File.createTempFile("rosto", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, 1), "png", png);
        Activity rosto = abrir(dados, R.id.laySetFoto, CadFotoActivity.class);
        foto(rosto, R.id.btnEscolherFoto, new Intent().setData(Uri.fromFile(png)));
        assertNotNull(((ImageView) rosto.findViewById(R.id.imgFoto)).getDrawable());
        Activity cnh = abrir(dados, R.id.laySetAutonomia, CadAutonomiaActivity.class);
        Bitmap camera = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // The camera answer carries the bitmap in the "data" extra; the same bitmap is sent again
        // for the back side after rbVerso is selected.
        foto(cnh, R.id.btnTirarFoto, new Intent().putExtra("data", camera));
        cnh.findViewById(R.id.rbVerso).performClick();
        foto(cnh, R.id.btnTirarFoto, new Intent().putExtra("data", camera));

        Activity endereco = abrir(dados, R.id.btnContinueHeader, CadPagamentoTaxistaActivity.class);
        texto(endereco, R.id.edtCPF, "39053344705");
        escolher(endereco, R.id.layCadUF, "PA ");
        // The condition waits for the PA cities in EnderecoUtil, and idling the looper afterward
        // lets queued screen updates run before the city list opens.
        aguardar(() -> EnderecoUtil.getCidadesFromUF("PA") != null);
        ShadowLooper.idleMainLooper();
        escolher(endereco, R.id.txtCidade, "Belém");

        Activity carro = abrir(endereco, R.id.btnContinueHeader, CadAutomovelTaxistaActivity.class);
        carro.findViewById(R.id.btnConfirmarDados).performClick();
        assertEquals(carro.getString(R.string.camposObrigatorios), mensagemDoAviso(null));
        // A three-character plate is rejected with the invalid-field warning; the seven-character
        // plate on the next line passes.
        digitar(carro, R.id.laySetPlaca, R.id.edtplaca, "QX1");
        assertEquals(String.format(carro.getString(R.string.campoInvalido), carro.getString(R.string.placa)), mensagemDoAviso(null));
        digitar(carro, R.id.laySetPlaca, R.id.edtplaca, "QXY1B23");
        digitar(carro, R.id.laySetModelo, R.id.edtmodelo, "Fiat Cronos");
        digitar(carro, R.id.laySetAnoModelo, R.id.edtmodelo, "2022");
        // Kept so mensagemDoAviso can tell the password dialog apart from the earlier warnings.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        carro.findViewById(R.id.btnConfirmarDados).performClick();
        assertEquals(carro.getString(R.string.senhacadastro), mensagemDoAviso(antes));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        proximaActivity(carro, LoginTaxistaActivity.class);
        assertEquals("14", taxista("cidade_id")); // Belem

        // o novo taxista entra com a senha que o servidor mandou por e-mail e altera o nome pelo menu
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class,
                logar("pedro@belrenex.com.br", taxista("senha"))).setup().get();
        // The nested abrir calls go from the main screen to the settings menu, then to the
        // registration screen through layCadastro.
        Activity edicao = abrir(abrir(main, R.id.imgConfig, ConfiguracaoTaxistaActivity.class), R.id.layCadastro, CadastroTaxistaActivity.class);
        assertEquals("Pedro Novo", ((TextView) edicao.findViewById(R.id.edtNomeCompleto)).getText().toString());
        // The saved photo may arrive after the screen opens, so the drawable is polled for.
        ImageView salva = abrir(edicao, R.id.laySetFoto, CadFotoActivity.class).findViewById(R.id.imgFoto);
        aguardar(() -> salva.getDrawable() != null);
        texto(edicao, R.id.edtNomeCompleto, "Pedro Novo Souza");
        // The address screen is passed through unchanged; confirming on the car screen must return
        // to MainTaxistaActivity.
        Activity carro2 = abrir(abrir(edicao, R.id.btnContinueHeader, CadPagamentoTaxistaActivity.class),
                R.id.btnContinueHeader, CadAutomovelTaxistaActivity.class);
        carro2.findViewById(R.id.btnConfirmarDados).performClick();
        proximaActivity(carro2, MainTaxistaActivity.class);
        assertEquals("Pedro Novo Souza", taxista("nome"));
    }

    /** A Maria nao tem data de nascimento nem fotos no servidor. */
    @Test
    public void alteracaoDeCadastroSemDataNemFotos() throws Exception {
        iniciar();
        Activity main = Robolectric.buildActivity(MainTaxistaActivity.class, logar("maria@belrenex.com.br", "654321")).setup().get();
        Activity edicao = abrir(abrir(main, R.id.imgConfig, ConfiguracaoTaxistaActivity.class), R.id.layCadastro, CadastroTaxistaActivity.class);
        assertEquals("Maria Oliveira", ((TextView) edicao.findViewById(R.id.edtNomeCompleto)).getText().toString());
        // Missing values must leave both the date and the photo summaries as empty text.
        assertEquals("", ((TextView) edicao.findViewById(R.id.txtDataNascimento)).getText().toString());
        assertEquals("", ((TextView) edicao.findViewById(R.id.txtFoto)).getText().toString());
    }

    /** Um novo cadastro, aberto pela tela de dados pessoais. */
    private static ActivityController<CadastroTaxistaActivity> novoCadastro() {
        // CadTaxiObj is a shared instance, so clearing it keeps data left by an earlier test out
        // of the new screen.
        CadTaxiObj.getInstance().apagar();
        return Robolectric.buildActivity(CadastroTaxistaActivity.class).setup();
    }

    @Test
    public void dataDeNascimentoAposGirarOAparelho() throws Exception {
        ActivityController<CadastroTaxistaActivity> dados = novoCadastro();
        dialogo(dados.get(), R.id.laySetDataNascimento);
        // recreate destroys and rebuilds the activity as a configuration change would; the date is
        // then set on the latest dialog and must reach the new instance that dados.get() returns.
        dados.recreate();
        DatePickerDialog data = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        data.updateDate(1985, 2, 20);
        data.getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the year is checked, so the test does not fix a date format.
        assertTrue(((TextView) dados.get().findViewById(R.id.txtDataNascimento)).getText().toString().contains("1985"));
    }

    @Test
    public void versoDaCnhSemFotoNaoMostraAFrente() throws Exception {
        Activity cnh = abrir(novoCadastro().get(), R.id.laySetAutonomia, CadAutonomiaActivity.class);
        foto(cnh, R.id.btnTirarFoto, new Intent().putExtra("data", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        cnh.findViewById(R.id.rbVerso).performClick();
        // With only the front side photographed, switching to the back side must leave the image
        // empty.
        assertNull(((ImageView) cnh.findViewById(R.id.imgFoto)).getDrawable());
    }

    /** Escolhe o estado sem rodar o looper: as cidades que chegarem ficam na fila. */
    private static void estado(Activity a, String uf) {
        a.findViewById(R.id.layCadUF).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < d.getListView().getCount(); i++)
            if (String.valueOf(d.getListView().getItemAtPosition(i)).startsWith(uf)) shadowOf(d).clickOnItem(i);
    }

    @Test
    public void estadoSemCidadesDepoisDeOutro() throws Exception {
        // The Application from iniciar is passed to setListaUFs, and the condition waits until at
        // least one state is listed.
        EnderecoUtil.setListaUFs(iniciar());
        aguardar(() -> EnderecoUtil.getStringArrayUFs().length > 0);
        Activity endereco = abrir(novoCadastro().get(), R.id.btnContinueHeader, CadPagamentoTaxistaActivity.class);
        // estado does not idle the looper, so city results for AM stay queued until the idle after
        // AC is chosen; the assertion then requires the city field to stay disabled.
        estado(endereco, "AM ");
        Thread.sleep(1000); // as cidades do estado inicial e do AM chegam; as do AC, com o servidor fora, nao
        parar();
        estado(endereco, "AC ");
        ShadowLooper.idleMainLooper();
        assertFalse(endereco.findViewById(R.id.txtCidade).isEnabled());
        // With the server back, choosing AC again must load its cities, and picking Rio Branco
        // stores city id "1".
        iniciar();
        estado(endereco, "AC ");
        aguardar(() -> EnderecoUtil.getCidadesFromUF("AC") != null);
        ShadowLooper.idleMainLooper();
        escolher(endereco, R.id.txtCidade, "Rio Branco");
        assertEquals("1", CadTaxiObj.getInstance().getCidade_id());
    }
}
