/*
 * Lets the user set a face photo on the shared CadTaxiObj registration record, either from the
 * camera (request code 1) or from the gallery (request code 2), and shows it. onCreate loads the
 * singleton record and the setup config, then inicializarView builds the photo service and views,
 * then carregarTela shows stored photo bytes or fetches the photo by ID from the server. Server
 * replies come through the service callback and are posted to the handler. Each new photo is
 * stored as JPEG bytes and clears the photo ID, and the continue button shows only while bytes are
 * present.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class CadFotoActivity extends CadastroBaseFragmentActivity implements View.OnClickListener{

	private Button btnContinuar;
	
	private Button btnTirarFoto,btnEscolherFoto;
	private ImageView imFoto;
	private TextView txtHeader;
	private CadTaxiObj objInterface;
	private Button btnBackHeader;
	private ConfiguracaoTaxistaSetupObj confObj;
	private ScrollView sc;
	private Handler handler;
	
	private ObterFotoService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.foto_taxista);
		
		objInterface = CadTaxiObj.getInstance();
		
		confObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		
		handler = new Handler();
		
		// Must run before carregarTela, because carregarTela calls service.enviar and the service
		// is only created here.
		inicializarView();
		
		carregarTela();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the service's progress indicator when the screen leaves the foreground, so it
		// does not outlive the visible activity.
		if (service != null)
			service.hideProgress();
	}

	private void carregarTela() {

		// Local bytes take precedence: the server is asked for the photo only when there are no
		// bytes and the photo ID is non-empty.
		if (objInterface.getFoto() != null) {
			imFoto.setImageBitmap(Util.getBitmapFromBlob(objInterface.getFoto()));
			imFoto.setVisibility(View.VISIBLE);
		}
		else if (!Util.ehVazio(objInterface.getFotoRostoID())) {
			ObterFotoObj obj = new ObterFotoObj();
			obj.setUser_id(ConfiguracaoObj.carregar(this).getRegistroServidor().getToken());
			obj.setId(objInterface.getFotoRostoID());
			
			// The reply is handled by the callback built in inicializarView, which fills the image
			// and stores the bytes.
			service.enviar(obj);
			
		}
		
		refreshBotaoContinuar();
	}

	private void refreshBotaoContinuar() {
		btnContinuar.setVisibility(objInterface.getFoto() != null ? View.VISIBLE : View.GONE);

		// Posted rather than run inline, so the scroll happens on a later pass of the main loop,
		// after the visibility change above.
		handler.post(new Runnable() {
			@Override
			public void run() {
				sc.scrollTo(0, sc.getBottom());
			}
		});
	}

	private void inicializarView() {
		
		if (service == null)
			service = new ObterFotoService(this, new ICallback() {
				
				@Override
				public void callback(final String msgErro,
						final Serializable resposta) {
					
					// The handler was created in onCreate on the main thread, so all view updates
					// for the reply run there.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// An error message is shown only when the reply produced no image
							// bytes and msgErro is non-empty. A null reply with an empty message
							// shows nothing, but the button is still refreshed.
							boolean mostraErro = true;
							if (Util.ehVazio(msgErro) && resposta != null) {
								ObterFotoObj obj = (ObterFotoObj) resposta;
								if (obj.getImageBytes() != null) {
									objInterface.setFoto(obj.getImageBytes());
									imFoto.setImageBitmap(Util.getBitmapFromBlob(obj.getImageBytes()));
									imFoto.setVisibility(View.VISIBLE);
									mostraErro = false;
								}								
							}
							if (mostraErro && !Util.ehVazio(msgErro))
								Util.showMessageAviso(CadFotoActivity.this, msgErro);
							
							refreshBotaoContinuar();
						}
					});
					
					
				}
			});
		
		
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.fotoRosto);
		
		findViewById(R.id.btnContinueHeader).setVisibility(View.GONE);
		
		btnContinuar = (Button) findViewById(R.id.btnContinuar);
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Continue just replays a click on the back button, so both end up in goBack.
				handler.post(new Runnable() {
					@Override
					public void run() {
						btnBackHeader.performClick();
					}
				});
			}
		});
		
		sc = (ScrollView) findViewById(R.id.scView);
		
		btnTirarFoto = (Button) findViewById(R.id.btnTirarFoto);
		btnTirarFoto.setOnClickListener(this);
		
		btnEscolherFoto = (Button) findViewById(R.id.btnEscolherFoto);
		btnEscolherFoto.setOnClickListener(this);
		
		imFoto = (ImageView) findViewById(R.id.imgFoto);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results skip the photo handling, but refreshBotaoContinuar at the end
		// still runs.
		if (resultCode == RESULT_OK && data != null)
			if (requestCode == 1)
				try {
					Bundle extras = data.getExtras();  

					if (extras == null) return; 
					// Without an output URI, the camera intent returns its picture as a Bitmap in
					// the "data" extra.
					Bitmap yourImage = (Bitmap) extras.get("data");

					imFoto.setImageBitmap(yourImage);
					imFoto.setVisibility(View.VISIBLE);			
					// The ID is cleared so the record refers only to the new bytes, not the photo
					// previously held on the server.
					objInterface.setFotoRostoID(null);
					objInterface.setFoto(Util.getJpegBytes(yourImage));
				}
				catch (Exception e) {
				}
			else if (requestCode == 2) {

				Uri selectedImage = data.getData();

				if (selectedImage != null)
					try {
						Bitmap yourImage = null;

						final InputStream imageStream = getContentResolver().openInputStream(selectedImage);

						try {
							yourImage = ImageUtil.decodeSampledBitmapFromResourceMemOpt(imageStream, 800, 800);
						} finally {
							// Closed in finally, so the stream is released even if decoding
							// throws.
							imageStream.close();
						}

						imFoto.setImageBitmap(yourImage);				
						imFoto.setVisibility(View.VISIBLE);			

						objInterface.setFotoRostoID(null);
						objInterface.setFoto(Util.getJpegBytes(yourImage));
					} 
					catch (Exception e) {}
			}

		refreshBotaoContinuar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is only tracked on the first down event; repeats from holding the key fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Navigation happens on key up, and only for a tracked, non-cancelled press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
			goBack();

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void goBack() {
		Intent it = new Intent(this,CadastroTaxistaActivity.class);
		// CLEAR_TOP brings the existing CadastroTaxistaActivity forward and drops activities above
		// it. finish() also ends this screen.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);

		finish();
	}

	@Override
	public void onClick(View view) {
		// Both photo buttons are blocked with a notice unless the user is registering or the
		// config allows editing from the app.
		if (!objInterface.isCadastrando()
				&& !confObj.isPermite_alterar_cadastro_pelo_app()) 
			Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
		else				
			switch (view.getId()) {
			
			case R.id.btnEscolherFoto:	 			 
				Intent intent = new Intent(Intent.ACTION_PICK);		 
				intent.setType("image/*");		 
				startActivityForResult(intent, 2);
				break;
				
			case R.id.btnTirarFoto:
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, 1);
				break;

			}
	}
}
