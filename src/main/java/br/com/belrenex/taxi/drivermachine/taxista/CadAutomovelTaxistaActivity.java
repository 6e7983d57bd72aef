/*
 * Runs the vehicle step of a taxi-driver registration or profile edit, showing plate, model, model
 * year, link type and licence number from the shared CadTaxiObj form state and editing them
 * through small dialogs. On confirm, gravarDados uploads each photo that has no server id yet, and
 * fotoIncluida counts the replies. When the count reaches zero, cadastrarTaxista sends the driver
 * record. Its success callback saves the returned id and calls cadastrarVeiculoInicial, which
 * sends the vehicle and then opens the main screen or the login screen. Every service callback
 * posts its work to the handler created in onCreate, so replies are handled on that thread one at
 * a time.
 */
package br.com.belrenex.taxi.drivermachine.taxista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.belrenex.taxi.drivermachine.CadastroBaseFragmentActivity;
import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.FotoTypeEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.VinculoEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.FotoObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TratarCadastrarTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TratarDadosVeiculoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.EmailListSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.telas.CadTaxiObj;
import br.com.belrenex.taxi.drivermachine.servico.IncluirFotoService;
import br.com.belrenex.taxi.drivermachine.servico.ModeloService;
import br.com.belrenex.taxi.drivermachine.servico.TratarCadastrarTaxistaService;
import br.com.belrenex.taxi.drivermachine.servico.TratarDadosVeiculoService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.EnderecoUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.TempoEsperaUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

public class CadAutomovelTaxistaActivity extends CadastroBaseFragmentActivity implements OnClickListener
{
	/**
	 * Photo type codes passed from each upload callback to fotoIncluida, which uses them to pick
	 * the id field to fill and the error text to show.
	 */
	protected static final int FOTO_AUTONOMIA_FRENTE = 1;
	protected static final int FOTO_ROSTO = 2;
	protected static final int FOTO_AUTONOMIA_VERSO = 3;
	private static final String NUM_PASSAGEIROS_DEFAULT = "4";
	
	/**
	 * Shared form object that earlier steps fill in; this screen reads it into its views and
	 * writes edited values back.
	 */
	private CadTaxiObj objInterface;
	
	/**
	 * Loaded only in gravarDados, yet cadastrarVeiculoInicial and preencherDadosCadastro read its
	 * server token, so both depend on gravarDados having run first.
	 */
	private ConfiguracaoObj configObj;
	/**
	 * Loaded in onCreate; it decides whether fields can be edited outside a new registration and
	 * supplies the plate masks.
	 */
	private ConfiguracaoTaxistaSetupObj configSetupObj;
	
	/**
	 * Created in onCreate, so callbacks posted to it run on the activity's main thread, where
	 * views may be touched.
	 */
	private Handler handler;
	
	private TextView txtModelo;
	private TextView txtPlaca;
	private TextView txtAnoModelo;
	private TextView txtVinculo;
	
	private Button btnBackHeader;
	private Button btnConfirmar;
	
	private View layVinculo;
	private View layPlaca;
	private View layModelo;
	private View layAnoModelo;
	
	private String ultimaPlaca;
	
	private ModeloService modeloService;
	private TratarCadastrarTaxistaService cadastroService;
	private IncluirFotoService fotoRostoService;
	private IncluirFotoService fotoAutonomiaVersoService;
	private IncluirFotoService fotoAutonomiaFrenteService;
	/**
	 * Stays null until cadastrarVeiculoInicial creates it after a successful registration, hence
	 * the null check in onPause.
	 */
	private TratarDadosVeiculoService service;
	
	/**
	 * Persisted driver setup; the registration callback stores the new driver id here before the
	 * vehicle is sent.
	 */
	private TaxiSetupObj taxiObj;
	private EditText numCNH;
	private EditText numVtrBandeira;
	
	/**
	 * Number of photo uploads still waiting for a reply; gravarDados sets it and fotoIncluida
	 * counts it down to trigger registration.
	 */
	private int contador;

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Hides the progress display of each service created so far, so none is left over the paused
	 * screen; the null checks cover services not yet built.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		if ( cadastroService != null )
		{
			cadastroService.hideProgress();
		}

		if ( service != null )
		{
			service.hideProgress();
		}

		if ( modeloService != null )
		{
			modeloService.hideProgress();
		}

		if ( fotoRostoService != null )
		{
			fotoRostoService.hideProgress();
		}

		if ( fotoAutonomiaFrenteService != null )
		{
			fotoAutonomiaFrenteService.hideProgress();
		}

		if ( fotoAutonomiaVersoService != null )
		{
			fotoAutonomiaVersoService.hideProgress();
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cadautomoveltaxi);

		objInterface = CadTaxiObj.getInstance();
		
		// Must be loaded before inicializarView, which reads it to decide whether the licence
		// number field is editable.
		configSetupObj = ConfiguracaoTaxistaSetupObj.carregar(this);
		
		handler = new Handler();

		// Services come first, so the views' listeners have them ready. carregarDados runs last
		// because it writes into the views that inicializarView looks up.
		inicializarServicos();
		
		inicializarView();
		
		carregarDados();
	}
	
	/**
	 * Builds the registration service and one photo service per photo type; each keeps its own
	 * callback, so replies are told apart by the service that received them.
	 */
	private void inicializarServicos()
	{
		taxiObj = TaxiSetupObj.carregar(this);
		
		cadastroService = new TratarCadastrarTaxistaService(this, new ICallback(){
			
			@Override
			public void callback( final String msgErro, final Serializable resposta )
			{
				// The reply may arrive off the main thread, so all handling, including dialogs and
				// saving, is posted to the handler.
				handler.post(new Runnable(){
					
					@Override
					public void run()
					{
						// The error text is shown only when the reply is missing or unsuccessful
						// and msgErro is not empty. If a step before showErro is cleared throws,
						// the exception is swallowed and the same error path applies.
						boolean showErro = true;
						
						if ( resposta != null )
						{
							TratarCadastrarTaxistaObj ret = (TratarCadastrarTaxistaObj)resposta;
							
							if ( ret.isSuccess() )
							{
								try{
									taxiObj.setTaxistaID(ret.getResponse().getId());
									taxiObj.setLogin(objInterface.getEmail());
									taxiObj.setModelo(objInterface.getModelo());
									taxiObj.setAno_modelo(objInterface.getAnoModelo());
									taxiObj.setPlaca(objInterface.getPlaca());
									taxiObj.salvar(CadAutomovelTaxistaActivity.this);
									
									showErro = false;
									
									// Vehicle data is sent only after the driver id from the reply
									// has been stored, because cadastrarVeiculoInicial reads that
									// id from taxiObj.
									cadastrarVeiculoInicial();
								}catch(Exception e) {}
							}
						}
						
						if ( showErro && !Util.ehVazio(msgErro) )
						{
							Util.showMessageAviso(CadAutomovelTaxistaActivity.this, msgErro);
						}
					}
				});
			}
		});

		// The three photo callbacks ignore msgErro; fotoIncluida shows its own per-photo message
		// instead.
		fotoAutonomiaVersoService = new IncluirFotoService(this, new ICallback(){

			@Override
			public void callback( final String msgErro, final Serializable resposta )
			{
				handler.post(new Runnable(){

					@Override
					public void run()
					{
						fotoIncluida(resposta, FOTO_AUTONOMIA_VERSO);
					}
				});
			}
		});

		fotoRostoService = new IncluirFotoService(this, new ICallback(){

			@Override
			public void callback( final String msgErro, final Serializable resposta )
			{
				handler.post(new Runnable(){

					@Override
					public void run()
					{
						fotoIncluida(resposta, FOTO_ROSTO);
					}
				});
			}
		});

		fotoAutonomiaFrenteService = new IncluirFotoService(this, new ICallback(){

			@Override
			public void callback( final String msgErro, final Serializable resposta )
			{
				handler.post(new Runnable(){

					@Override
					public void run()
					{
						fotoIncluida(resposta, FOTO_AUTONOMIA_FRENTE);
					}
				});
			}
		});
	}
	
	/**
	 * Second stage of the save. When editing, success clears the stack back to the main driver
	 * screen. For a new registration, it records the wait time and the email and shows the
	 * password notice, whose callback opens the login screen.
	 */
	private void cadastrarVeiculoInicial()
	{
		service = new TratarDadosVeiculoService(this, new ICallback()
		{
			
			@Override
			public void callback(final String msgErro, final Serializable resposta)
			{
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						boolean showErro = true;
						
						if ( resposta != null )
						{
							DefaultObj ret = (DefaultObj)resposta;

							if (ret.isSuccess())
							{
								showErro = false;
								
								if ( objInterface.isAlterandoCadastro() )
								{
									Intent intent = new Intent(CadAutomovelTaxistaActivity.this, MainTaxistaActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									
									startActivity(intent);
									finish();
								}
								else
								{
									TempoEsperaUtil.setTempoEspera(CadAutomovelTaxistaActivity.this);
		
									new EmailListSetupObj(getApplicationContext()).addEmail(objInterface.getEmail());
									
									Util.showMessage(CadAutomovelTaxistaActivity.this,
																		R.string.aviso,
																		android.R.drawable.ic_dialog_info,
																		R.string.senhacadastro,
																		new ICallback(){
			
										@Override
										public void callback(String msgErro, Serializable retorno)
										{
											Intent it = new Intent(CadAutomovelTaxistaActivity.this, LoginTaxistaActivity.class);
											it.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
											
											startActivity(it);
											finish();
										}
									});
								}
							}
						}
						
						if ( showErro && !Util.ehVazio(msgErro) )
						{
							Util.showMessageAviso(CadAutomovelTaxistaActivity.this, msgErro);
						}
					}
				});
			}
		});
		
		TratarDadosVeiculoObj obj = new TratarDadosVeiculoObj();

		// Veiculo is an inner class, so a spare outer TratarDadosVeiculoObj is created just to
		// instantiate it.
		TratarDadosVeiculoObj.Veiculo veiculo = (new TratarDadosVeiculoObj()).new Veiculo();
		
		// Values come from the views rather than objInterface. The VTR/bandeira number is sent
		// only here and is never stored in the form object.
		veiculo.setPlaca( Util.formatarPlaca(txtPlaca.getText().toString().trim()) );
		veiculo.setModelo( txtModelo.getText().toString().trim() );
		veiculo.setAno_modelo( txtAnoModelo.getText().toString().trim() );
		veiculo.setVtr_bandeira( numVtrBandeira.getText().toString().trim() );
		
		obj.setUser_id(configObj.getRegistroServidor().getToken());
		obj.setVeiculo(veiculo);
		// Uses the driver id that the registration callback saved a moment earlier.
		obj.setId(taxiObj.getTaxistaID());
		
		service.enviar(obj);
	}
	
	/**
	 * Counts one reply down even on failure, so the count still reaches zero and registration is
	 * sent; a failed photo just leaves its id empty. For example, with two uploads, a success
	 * brings contador to 1 and a failure shows its message and brings it to 0, so cadastrarTaxista
	 * runs anyway.
	 */
	protected synchronized void fotoIncluida( Serializable retorno, int tipo )
	{
		contador--;
		
		boolean erro = true;
		
		if ( retorno != null )
		{
			FotoObj ret = (FotoObj)retorno;
			
			if ( ret.isSuccess() )
			{
				erro = false;
				
				switch ( tipo )
				{
					case FOTO_AUTONOMIA_VERSO:
						objInterface.setFotoAutonomiaVersoID(ret.getResponse().getId());
						break;
						
					case FOTO_AUTONOMIA_FRENTE:
						objInterface.setFotoAutonomiaFrenteID(ret.getResponse().getId());
						break;
						
					case FOTO_ROSTO:
						objInterface.setFotoRostoID(ret.getResponse().getId());
						break;
				}
			}
		}
		
		// A message is chosen for every photo type, but it is shown only when that upload failed.
		String msg = null;
		
		switch ( tipo )
		{
			case FOTO_AUTONOMIA_VERSO:
				msg = getResources().getString(R.string.fotoAutonomiaVersoNaoIncluida);
				break;
				
			case FOTO_AUTONOMIA_FRENTE:
				msg = getResources().getString(R.string.fotoAutonomiaFrenteNaoIncluida);
				break;
				
			case FOTO_ROSTO:
				msg = getResources().getString(R.string.fotoRostoNaoIncluida);
				break;
		}
		
		if ( erro )
		{
			Util.showMessageAviso(this, msg);
		}
		
		if ( contador == 0 )
		{
			cadastrarTaxista();
		}
	}

	private void cadastrarTaxista()
	{
		TratarCadastrarTaxistaObj obj = preencherDadosCadastro();

		cadastroService.enviar(obj);
	}

	/**
	 * Maps the form object into the driver payload. Optional fields that fail to convert are
	 * caught and left unset rather than stopping the send.
	 */
	private TratarCadastrarTaxistaObj preencherDadosCadastro()
	{
		// preenche os dados no objeto para envio
		TratarCadastrarTaxistaObj cadastroObj = new TratarCadastrarTaxistaObj();
		cadastroObj.setUser_id(configObj.getRegistroServidor().getToken());

		TratarCadastrarTaxistaObj.Taxista taxista = (new TratarCadastrarTaxistaObj()).new Taxista();
		taxista.setBairro(objInterface.getBairro());
		taxista.setCep(objInterface.getCep());

		try
		{
			// Sends only the first character of the stored link label, which mostrarListaVinculo
			// takes from the localized list. A null label throws and leaves the field unset.
			taxista.setVinculo( objInterface.getVinculo().substring(0, 1) );
		}
		catch ( Exception er )
		{
		}

		// Copies the licence number from the field back into the form object, so it survives
		// navigation between steps.
		objInterface.setNumero_cnh(numCNH.getText().toString().trim());
		taxista.setNumero_cnh(objInterface.getNumero_cnh());

		TratarCadastrarTaxistaObj.Cidade cidade = (new TratarCadastrarTaxistaObj()).new Cidade();

		// With no city id, the city is sent by name plus the id mapped from the UF; otherwise only
		// the id is sent.
		if ( Util.ehVazio(objInterface.getCidade_id()) )
		{
			cidade.setNome_cidade(objInterface.getCidade());
			cidade.setUf_id( EnderecoUtil.getIdFromUF(objInterface.getUf()) );
		}
		else
		{
			cidade.setId(objInterface.getCidade_id());
		}

		taxista.setCidade(cidade);

		taxista.setComplemento(objInterface.getComplemento());
		taxista.setCpf(objInterface.getCpf());
		taxista.setData_nascimento(Util.getSQLDate(objInterface.getDataNascimento()));
		taxista.setEmail(objInterface.getEmail());
		taxista.setEndereco(objInterface.getEndereco());
		
		// Photo ids are held as strings. A null or empty id makes parseInt throw, so a photo never
		// uploaded is left out of the payload.
		try
		{
			taxista.setFoto_autonomia_frente_id(Integer.parseInt(objInterface.getFotoAutonomiaFrenteID()));
		}
		catch ( Exception e )
		{
		}

		try
		{
			taxista.setFoto_autonomia_verso_id(Integer.parseInt(objInterface.getFotoAutonomiaVersoID()));
		}
		catch ( Exception e )
		{
		}

		try
		{
			taxista.setFoto_rosto_id(Integer.parseInt(objInterface.getFotoRostoID()));
		}
		catch ( Exception e )
		{
		}

		// When editing, taxiObj is reloaded from storage, and its id is sent, or null when empty,
		// so the server updates the existing record.
		if ( objInterface.isAlterandoCadastro() )
		{
			taxiObj = TaxiSetupObj.carregar(this);
			taxista.setId(Util.ehVazio(taxiObj.getTaxistaID()) ? null : taxiObj.getTaxistaID());
		}
		else
		{
			taxista.setId(null); // sendo um novo cadastro, nunca terá o ID
		}

		taxista.setNome(objInterface.getNomeCompleto());
		taxista.setTelefone(objInterface.getTelefone());

		try
		{
			// Like the link type, only the first character of the sex value is sent, and a null
			// value is skipped.
			taxista.setSexo( objInterface.getSexo().substring(0, 1) );
		}
		catch ( Exception er )
		{
		}

		cadastroObj.setTaxista(taxista);

		return cadastroObj;
	}

	/**
	 * Entry point of the save after validation. Photos that exist but have no server id are
	 * counted, and those already uploaded by an earlier try are skipped. For example, a face photo
	 * with an id plus both licence sides without ids gives contador 2, two uploads, and
	 * registration after the second reply.
	 */
	protected void gravarDados()
	{
		objInterface.setPlaca(txtPlaca.getText().toString().trim());
		objInterface.setModelo(txtModelo.getText().toString().trim());
		objInterface.setAnoModelo(txtAnoModelo.getText().toString().trim());
		
		// Loaded here because the photo and registration payloads need its server token.
		configObj = ConfiguracaoObj.carregar(this);

		/** Inclui todas as fotos */
		contador = 0;
		
		if ( objInterface.getFoto() != null && Util.ehVazio(objInterface.getFotoRostoID()) )
		{
			contador++;
		}

		if ( objInterface.getAutonomiaFrente() != null && Util.ehVazio(objInterface.getFotoAutonomiaFrenteID()) )
		{
			contador++;
		}

		if ( objInterface.getAutonomiaVerso() != null && Util.ehVazio(objInterface.getFotoAutonomiaVersoID()) )
		{
			contador++;
		}
		
		// With nothing to upload, registration is sent at once; otherwise fotoIncluida sends it
		// after the last reply.
		if ( contador == 0 )
		{
			cadastrarTaxista();
		}
		else
		{
			if ( objInterface.getFoto() != null && Util.ehVazio(objInterface.getFotoRostoID()) )
			{
				FotoObj obj = new FotoObj();
				obj.setFinalidade(FotoTypeEnum.FOTO_ROSTO.getData());
				obj.setUser_id(configObj.getRegistroServidor().getToken());
				obj.setFoto(objInterface.getFoto());
	
				fotoRostoService.enviar(obj);
			}

			if ( objInterface.getAutonomiaVerso() != null && Util.ehVazio(objInterface.getFotoAutonomiaVersoID()) )
			{
				FotoObj obj = new FotoObj();
				// Both licence sides use the same purpose code. They are told apart only by which
				// service, and therefore which callback type, handles them.
				obj.setFinalidade(FotoTypeEnum.FOTO_AUTONOMIA.getData());
				obj.setUser_id(configObj.getRegistroServidor().getToken());
				obj.setFoto(objInterface.getAutonomiaVerso());
	
				fotoAutonomiaVersoService.enviar(obj);
			}

			if ( objInterface.getAutonomiaFrente() != null && Util.ehVazio(objInterface.getFotoAutonomiaFrenteID()) )
			{
				FotoObj obj = new FotoObj();
				obj.setFinalidade(FotoTypeEnum.FOTO_AUTONOMIA.getData());
				obj.setUser_id(configObj.getRegistroServidor().getToken());
				obj.setFoto(objInterface.getAutonomiaFrente());
	
				fotoAutonomiaFrenteService.enviar(obj);
			}
		}
	}

	/**
	 * Fills the views from the form object; the VTR/bandeira field is not filled here.
	 */
	private void carregarDados()
	{
		txtPlaca.setText(objInterface.getPlaca());
		txtModelo.setText(objInterface.getModelo());
		txtAnoModelo.setText(objInterface.getAnoModelo());
		txtVinculo.setText(objInterface.getVinculo());
		numCNH.setText(objInterface.getNumero_cnh());
	}

	private void inicializarView()
	{
		Button btnContinue = (Button)findViewById(R.id.btnContinueHeader);
		btnContinue.setVisibility(View.GONE);
		
		txtPlaca = (TextView)findViewById(R.id.txtPlaca);
		txtModelo = (TextView)findViewById(R.id.txtModelo);
		txtAnoModelo = (TextView)findViewById(R.id.txtAnoModelo);
		txtVinculo = (TextView)findViewById(R.id.txtVinculo);
		numCNH = (EditText)findViewById(R.id.edtNumeroCnh);
		numVtrBandeira = (EditText)findViewById(R.id.edtVtrBandeira);
		
		// The licence number can be edited during a new registration, or when the configuration
		// allows changes through the app.
		ManagerUtil.setEditTextEnabled(numCNH, objInterface.isCadastrando() || configSetupObj.isPermite_alterar_cadastro_pelo_app());

		btnBackHeader = (Button)findViewById(R.id.btnBackHeader);
		btnBackHeader.setText(R.string.voltar);
		btnBackHeader.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick( View v )
			{
				goBack();
			}
		});
		
		// The four row layouts all go to this activity's onClick, which opens the matching editor.
		layVinculo = findViewById(R.id.laySetVinculo);
		layVinculo.setOnClickListener(this);
		
		layPlaca = findViewById(R.id.laySetPlaca);
		layPlaca.setOnClickListener(this);

		layModelo = findViewById(R.id.laySetModelo);
		layModelo.setOnClickListener(this);

		// Only the header text changes for the moto-taxi variant.
		if ( Util.isMotoTaxi(this) )
		{
			((TextView)findViewById(R.id.txtHeader)).setText(R.string.moto);
		}

		btnConfirmar = (Button)findViewById(R.id.btnConfirmarDados);
		btnConfirmar.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick( View v )
			{
				// gravarDados runs only when the required fields are filled; otherwise
				// validarDados has already shown the warning.
				if ( !validarDados() )
				{
					return;
				}

				gravarDados();
			}
		});
		
		layAnoModelo = findViewById(R.id.laySetAnoModelo);
		layAnoModelo.setOnClickListener(this);
	}

	/**
	 * Only plate, model and model year are required. Link type and licence number are not checked
	 * here.
	 */
	public boolean validarDados()
	{
		if ( Util.ehVazio(txtPlaca.getText().toString()) ||
			Util.ehVazio(txtModelo.getText().toString()) ||
			Util.ehVazio(txtAnoModelo.getText().toString()) )
		{
			Util.showMessageAviso(this, R.string.camposObrigatorios);
			return false;
		}

		return true;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back is only marked as tracked on the first key-down, so a held key's repeats do
		// nothing. The action itself waits for key-up.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && event.getRepeatCount() == 0 )
		{
			// Tell the framework to start tracking this event.
			event.startTracking();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		// Acts only on a tracked, uncancelled release, and replaces the default back behaviour
		// with the step navigation in goBack.
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && event.isTracking() && !event.isCanceled() )
		{
			goBack();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Opens the payment step with CLEAR_TOP; when that activity is already on the stack, the ones
	 * above it, this one included, are closed. This activity does not call finish itself.
	 */
	private void goBack()
	{
		Intent it = new Intent(this, CadPagamentoTaxistaActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}
	
	/**
	 * Index 0 is auxiliary and 1 is holder. The preselection follows VinculoEnum.isAuxiliar, and
	 * -1 shows no item checked when no link is stored yet.
	 */
	private void mostrarListaVinculo()
	{
		final String[] listaVinculo = 
        	{ getResources().getString(R.string.auxiliar)
        			, getResources().getString(R.string.titular) };

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.vinculo).setCancelable(true);
	    
	    int sel = -1;
	    
	    if ( !Util.ehVazio( objInterface.getVinculo() ) )
	    {
	    	sel = VinculoEnum.isAuxiliar(objInterface.getVinculo()) ? 0 : 1; 
	    }

	    builder.setSingleChoiceItems(listaVinculo, sel, new DialogInterface.OnClickListener(){
	    	
	        @Override
	        public void onClick( DialogInterface dialog, int id )
	        {
	        	// Stores the localized label itself; preencherDadosCadastro later sends its first
	        	// character.
	        	objInterface.setVinculo(listaVinculo[id]);
	
	            txtVinculo.setText(objInterface.getVinculo());
	
	            dialog.dismiss();
	        }
	    });

	    builder.create().show();
	}

	@Override
	public void onClick( View v )
	{
		// Outside a new registration, the rows can be edited only if the configuration permits it;
		// otherwise a warning is shown and nothing opens.
		if ( !objInterface.isCadastrando() && !configSetupObj.isPermite_alterar_cadastro_pelo_app() )
		{
			Util.showMessageAviso(this, getResources().getString(R.string.naocadastrar));
			return;
		}

		switch ( v.getId() )
		{
			case R.id.laySetVinculo:
			{
				mostrarListaVinculo();
				break;
			}
			case R.id.laySetModelo:
			{
				setModelo();
				break;
			}
			case R.id.laySetAnoModelo:
			{
				setAnoModelo();
				break;
			}
			case R.id.laySetPlaca:
			{
				setPlaca();
				break;
			}
		}
	}

	/**
	 * Reuses the model dialog layout with a different title. The result goes only to the view, and
	 * gravarDados copies it into the form object later.
	 */
	private void setAnoModelo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.modelo_dialog, null);
		((TextView)view.findViewById(R.id.txtTitle)).setText(R.string.anomodelo);
		builder.setView(view);

		final AlertDialog alertDialog = builder.create();
		final EditText edt = (EditText)view.findViewById(R.id.edtmodelo);
		edt.setText(txtAnoModelo.getText().toString());
		
		// The keyboard is opened after a 400 ms delay, which gives the dialog time to be shown
		// before the field asks for it.
		handler.postDelayed(new Runnable(){

			@Override
			public void run()
			{
				ManagerUtil.showSoftKeyboard(CadAutomovelTaxistaActivity.this, edt);
			}
		}, 400);

		Button btnOk = (Button)view.findViewById(R.id.btnOK);
		Button btnCancelar = (Button)view.findViewById(R.id.btnCancelar);

		btnOk.setOnClickListener(new OnClickListener(){
			public void onClick( View v )
			{
				edt.setText(edt.getText().toString().trim());
				
				// A blank value after trimming keeps the dialog open without changing anything.
				if ( Util.ehVazio(edt.getText().toString()) )
				{
					return;
				}

				txtAnoModelo.setText(edt.getText().toString());

				alertDialog.dismiss();
			}
		});
		btnCancelar.setOnClickListener(new OnClickListener(){
			public void onClick( View v )
			{
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Unlike the model year, the model is written to the form object as soon as it is confirmed.
	 */
	private void setModelo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.modelo_dialog, null);
		((TextView)view.findViewById(R.id.txtTitle)).setText(R.string.modelo);
		builder.setView(view);

		final AlertDialog alertDialog = builder.create();
		final EditText edt = (EditText)view.findViewById(R.id.edtmodelo);
		edt.setText(txtModelo.getText().toString());
		edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		
		handler.postDelayed(new Runnable(){

			@Override
			public void run()
			{
				ManagerUtil.showSoftKeyboard(CadAutomovelTaxistaActivity.this, edt);
			}
		}, 400);

		Button btnOk = (Button)view.findViewById(R.id.btnOK);
		Button btnCancelar = (Button)view.findViewById(R.id.btnCancelar);

		btnOk.setOnClickListener(new OnClickListener(){
			public void onClick( View v )
			{
				edt.setText(edt.getText().toString().trim());
				
				if ( Util.ehVazio(edt.getText().toString()) )
				{
					return;
				}

				txtModelo.setText(edt.getText().toString());
				objInterface.setModelo(edt.getText().toString());

				alertDialog.dismiss();
			}
		});
		btnCancelar.setOnClickListener(new OnClickListener(){
			public void onClick( View v )
			{
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}
	
	private void setPlaca()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.placa_dialog, null);
		builder.setView(view);

		final AlertDialog alertDialog = builder.create();
		final EditText edtPlaca = (EditText)view.findViewById(R.id.edtplaca);
		edtPlaca.setText(txtPlaca.getText().toString().trim());
		
		// Records the plate as it was when the dialog opened.
		ultimaPlaca = txtPlaca.getText().toString();
		
		handler.postDelayed(new Runnable(){

			@Override
			public void run()
			{
				ManagerUtil.showSoftKeyboard(CadAutomovelTaxistaActivity.this, edtPlaca);
			}
		}, 400);
		
		boolean isBrasil = "br".equalsIgnoreCase( ConfiguracaoTaxistaSetupObj.carregar(this).getSiglaPais() );
		
		// The hint lists every allowed mask separated by spaces, and the text watcher below fits
		// typed input to the best of these masks.
		final String[] masks = configSetupObj.getMascaraPlaca();
		
		if ( masks != null )
		{
			String hint = "";
			
			for ( String mask : masks )
			{
				if ( hint.length() > 0 )
				{
					hint += " ";
				}
				
				hint += mask;
			}
			
			edtPlaca.setHint(hint);
		}
		
		edtPlaca.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		edtPlaca.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			// Upper-cases the text and strips anything outside A-Z and 0-9, so "abc-1" becomes
			// "ABC1". It then picks the mask with the highest match count, the first one winning
			// ties, caps the length at that mask and formats the matched prefix. The replace
			// happens only when the text differs, because replacing fires this watcher again and
			// equality ends the cycle. Errors are logged instead of thrown.
			@Override
			public void afterTextChanged(Editable s)
			{
				try
				{
					String str = s.toString().toUpperCase();
					str = str.replaceAll("[^A-Z0-9]", "");
					
					if ( masks != null && masks.length != 0 )
					{
						int max = -1;
						String selectedMask = null;
						
						for ( int i = 0 ; i < masks.length ; i++ )
						{
							String mask = masks[i];
							int matches = Util.alfanumericStringMatchesMask(str, mask);
							
							if ( matches > max )
							{
								max = matches;
								selectedMask = mask;
							}
						}
						
						edtPlaca.setFilters(new InputFilter[] { new InputFilter.LengthFilter(selectedMask.length()) });
						String maskedSubStr = Util.maskFormat(str.substring(0, max), selectedMask);
						
						if ( !maskedSubStr.equals(s.toString()) )
						{
							s.replace(0, s.length(), maskedSubStr);
						}
					}
				}
				catch( Exception e )
				{
					Crashlytics.logException(e);
				}
			}
		});

		Button btnOk = (Button)view.findViewById(R.id.btnOK);
		Button btnCancelar = (Button)view.findViewById(R.id.btnCancelar);

		btnOk.setOnClickListener(new OnClickListener(){
			public void onClick( View v )
			{
				// The plate is checked against the masks only when the country code is "br"; an
				// invalid plate shows a formatted warning and keeps the dialog open.
				edtPlaca.setText( edtPlaca.getText().toString().toUpperCase() );
				
				ConfiguracaoTaxistaSetupObj configTaxistaObj = ConfiguracaoTaxistaSetupObj.carregar(CadAutomovelTaxistaActivity.this);
				boolean isBrasil = "br".equalsIgnoreCase( configTaxistaObj.getSiglaPais() );
				
				if ( isBrasil && !Util.validarPlaca( edtPlaca.getText().toString(), configSetupObj.getMascaraPlaca() ) )
				{
					String msg = String.format(getResources().getString(R.string.campoInvalido), getResources().getString(R.string.placa));
					Util.showMessageAviso(CadAutomovelTaxistaActivity.this, msg);
					return;
				}
				
				// The accepted plate is written to both the view and the form object before the
				// dialog closes.
				txtPlaca.setText(edtPlaca.getText().toString());
				objInterface.setPlaca(txtPlaca.getText().toString());
				
				alertDialog.dismiss();
			}
		});
		btnCancelar.setOnClickListener(new OnClickListener(){
			public void onClick( View v )
			{
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}
}
