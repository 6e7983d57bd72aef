/*
 * Lets the driver set a front and a back photo on the shared CadTaxiObj, either by taking a
 * picture or by choosing one from the gallery. A pair of radio buttons picks the side being
 * edited. carregarTela shows that side from bytes already held, or, when only a server photo id
 * exists, downloads it through ObterFotoService, whose callback stores the bytes. Photos returned
 * in onActivityResult replace that side's bytes and clear its server id. The continue button
 * appears only when both sides have bytes or an id, and both continue and back lead to
 * CadastroTaxistaActivity.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.json.ObterFotoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.ObterFotoService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.ImageUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import java.io.InputStream;
import java.io.Serializable;

public class CadAutonomiaActivity extends CadastroBaseFragmentActivity implements
    View.OnClickListener {

  private ImageView imFoto;

  private RadioButton rbVerso;
  private RadioButton rbFrente;

  private Button btnBackHeader;
  private Button btnContinuar;
  private TextView txtHeader;

  /**
   * Registration object from CadTaxiObj.getInstance(); each side's bytes and server id are read
   * from it and written to it here.
   */
  private CadTaxiObj objInterface;
  private ScrollView sc;
  /**
   * Main-thread handler used for service callbacks, the scroll and the continue click.
   */
  private Handler h;
  private ObterFotoService service;
  private Button btnTirarFoto;
  private Button btnEscolherFoto;
  private ConfiguracaoTaxistaSetupObj configObj;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    setContentView(R.layout.foto_autonomia);

    objInterface = CadTaxiObj.getInstance();
    configObj = ConfiguracaoTaxistaSetupObj.carregar(this);
    h = new Handler();

    // inicializarView must run first, because it creates service and binds the radio buttons and
    // the image view that carregarTela uses.
    inicializarView();
    carregarTela();



  }

  @Override
  public void onPause() {

    super.onPause();

    if (service != null)
      service.hideProgress();

  }

  /**
   * For the checked side, local bytes are preferred. Only when there are no bytes and the id is
   * non-empty is a download requested; otherwise the image stays cleared.
   */
  private void carregarTela() {
	  	
		ConfiguracaoObj config;
		
		config = ConfiguracaoObj.carregar(this);
		ObterFotoObj obj;
		
		// Clearing first means that switching to a side with no photo shows nothing, not the other
		// side's picture.
		imFoto.setImageDrawable(null);
		if (rbVerso.isChecked()) {
			if (objInterface.getAutonomiaVerso() != null) {
				imFoto.setImageBitmap(Util.getBitmapFromBlob(objInterface.getAutonomiaVerso()));
				imFoto.setVisibility(View.VISIBLE);
			} else if (!Util.ehVazio(objInterface.getFotoAutonomiaVersoID())) {
				
				obj = new ObterFotoObj();
				obj.setUser_id(config.getRegistroServidor().getToken());
				obj.setId(objInterface.getFotoAutonomiaVersoID());
				service.enviar(obj);
			}
		} else {
			if (objInterface.getAutonomiaFrente() != null) {
				imFoto.setImageBitmap(Util.getBitmapFromBlob(objInterface.getAutonomiaFrente()));
				imFoto.setVisibility(View.VISIBLE);
			} else if (!Util.ehVazio(objInterface.getFotoAutonomiaFrenteID())) {
				
				obj = new ObterFotoObj();
				obj.setUser_id(config.getRegistroServidor().getToken());
				obj.setId(objInterface.getFotoAutonomiaFrenteID());
				service.enviar(obj);
			}
		}

	    // Runs before any download reply arrives, so the button reflects ids as well as bytes.
	    refreshBotaoContinuar();

  }

  private void refreshBotaoContinuar() {
    // Só exibe o botão quando frente e verso estiverem preenchidos
    boolean exibir = true;

    // A side counts as filled with either bytes or a non-empty id. For example, front bytes plus
    // only a back id still shows the button.
    if ((objInterface.getAutonomiaFrente() == null)
        && Util.ehVazio(objInterface.getFotoAutonomiaFrenteID())) {
      exibir = false;
    }

    if ((objInterface.getAutonomiaVerso() == null)
        && Util.ehVazio(objInterface.getFotoAutonomiaVersoID())) {
      exibir = false;
    }

    btnContinuar.setVisibility(exibir ? View.VISIBLE : View.GONE);

    // Posted to the queue so the scroll runs after the current handling, including the visibility
    // change, has finished.
    h.post(new Runnable() {

      @Override
      public void run() {
        sc.scrollTo(0, sc.getBottom());
      }
    });

  }

  private void inicializarView() {

    // The download service is created once, before carregarTela can call service.enviar.
    if (service == null) {
      service = new ObterFotoService(this, new ICallback() {

        @Override
        public void callback(final String msgErro, final Serializable resposta) {

          h.post(new Runnable() {

            @Override
            public void run() {

              boolean erro = false;
              // A reply counts only when msgErro is empty and a reply object came back; missing
              // image bytes are also treated as an error.
              if (Util.ehVazio(msgErro) && resposta != null) {

                ObterFotoObj retorno = (ObterFotoObj) resposta;
                if (retorno.getImageBytes() != null) {

                  imFoto.setImageBitmap(Util.getBitmapFromBlob(retorno.getImageBytes()));
                  imFoto.setVisibility(View.VISIBLE);

                  // The side is taken from the radio state when the reply arrives, so switching
                  // sides during a download stores the photo on the side now checked.
                  if (rbVerso.isChecked()) {
                    objInterface.setAutonomiaVerso(retorno.getImageBytes());
                  } else {
                    objInterface.setAutonomiaFrente(retorno.getImageBytes());
                  }
                } else {
                  erro = true;
                }

              } else {
                erro = true;
              }

              // Errors with an empty message are silent.
              if (erro) {
                if (!Util.ehVazio(msgErro)) {
                  Util.showMessageAviso(CadAutonomiaActivity.this, msgErro);
                }
              }// Fim erro

              // The button state is refreshed after both success and failure.
              refreshBotaoContinuar();

            }
          });// Fim post

        }// Fim callback
      });
    }

    rbVerso = (RadioButton) findViewById(R.id.rbVerso);
    rbVerso.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        carregarTela();
      }
    });

    sc = (ScrollView) findViewById(R.id.scView);

    rbFrente = (RadioButton) findViewById(R.id.rbFrente);
    rbFrente.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        carregarTela();
      }
    });

    btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
    btnBackHeader.setText(R.string.voltar);
    btnBackHeader.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        goBack();
      }
    });

    btnContinuar = (Button) findViewById(R.id.btnContinuar);
    btnContinuar.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Continue posts a click on the back button, so it takes the same goBack path.
        h.post(new Runnable() {

          @Override
          public void run() {
            btnBackHeader.performClick();
          }
        });
      }
    });

    txtHeader = (TextView) findViewById(R.id.txtHeader);
    txtHeader.setText(R.string.fotoAutonomia);

    findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);

    btnTirarFoto = (Button) findViewById(R.id.btnTirarFoto);
    btnTirarFoto.setOnClickListener(this);
    
    btnEscolherFoto = (Button) findViewById(R.id.btnEscolherFoto);
    btnEscolherFoto.setOnClickListener(this);

    imFoto = (ImageView) findViewById(R.id.imgFoto);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled results or results without data skip all handling, but the refresh below still
    // runs.
    if ((data != null) && (resultCode == RESULT_OK)) {

      // Request code 1 comes from the camera intent started in onClick.
      if (requestCode == 1) {
        try {
          // Obtendo a miniatura da imagem em bitmap
          Bundle extras = data.getExtras();
          if (extras == null) {
            return;
          }

          Bitmap bitmap;

          bitmap = (Bitmap) extras.get("data");

          imFoto.setImageBitmap(bitmap);
          imFoto.setVisibility(View.VISIBLE);

          // New JPEG bytes replace this side and its server id is cleared, so the new picture
          // takes the place of the stored one.
          if (rbFrente.isChecked()) {
            objInterface.setFotoAutonomiaFrenteID(null);
            objInterface.setAutonomiaFrente(Util.getJpegBytes(bitmap));
          } else {
            objInterface.setAutonomiaVerso(Util.getJpegBytes(bitmap));
            objInterface.setFotoAutonomiaVersoID(null);
          }
        } catch (Exception e) {

        }

      } else if (requestCode == 2) {// Chamada pela galeria de fotos

        Uri selectedImageUri = data.getData();

        if (selectedImageUri != null) {
          try {
            Bitmap bitmap;
            InputStream is = getContentResolver().openInputStream(selectedImageUri);
            // The stream is closed in finally even if decoding throws; decoding goes through
            // ImageUtil with 800 by 800 as arguments.
            try {
              bitmap = ImageUtil.decodeSampledBitmapFromResourceMemOpt(is, 800, 800);
            } finally {
              is.close();
            }

            imFoto.setImageBitmap(bitmap);
            imFoto.setVisibility(View.VISIBLE);

            if (rbFrente.isChecked()) {
              objInterface.setAutonomiaFrente(Util.getJpegBytes(bitmap));
              objInterface.setFotoAutonomiaFrenteID(null);
            } else {
              objInterface.setFotoAutonomiaVersoID(null);
              objInterface.setAutonomiaVerso(Util.getJpegBytes(bitmap));
            }
          } catch (Exception e) {
          }

        }
      }
    }

    // Runs for every result, including cancelled ones, so the button matches the current state.
    refreshBotaoContinuar();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back press is only tracked on key down and acted on in onKeyUp, so held or cancelled
    // presses do not navigate; repeats pass to super.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
      event.startTracking();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {

      goBack();

      return true;
    }

    return super.onKeyUp(keyCode, event);
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TOP brings an existing CadastroTaxistaActivity in the task forward by
   * finishing the activities above it, and finish() also closes this screen.
   */
  private void goBack() {
    
    Intent intent = new Intent(this, CadastroTaxistaActivity.class);
    
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    
    finish();
  }

  @Override
  public void onClick(View v) {

	  // Outside registration, and when the configuration forbids changes from the app, both photo
	  // buttons only show a warning; viewing and downloading still work.
	  if(!objInterface.isCadastrando() && !configObj.isPermite_alterar_cadastro_pelo_app()){
			Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
			return;
	  }
	  
		switch (v.getId()) {
		case R.id.btnTirarFoto:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request codes 1 and 2 match the branches in onActivityResult.
			startActivityForResult(intent, 1);
			break;
			
		case R.id.btnEscolherFoto:
			Intent intent2 = new Intent(Intent.ACTION_PICK);
			intent2.setType("image/*");
			startActivityForResult(intent2, 2);
			break;
	  }
	  
  }

}
