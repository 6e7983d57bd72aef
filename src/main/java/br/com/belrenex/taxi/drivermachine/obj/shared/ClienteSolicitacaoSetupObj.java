/*
 * Holds one shared set of nine text fields of client details in memory, backed by the private
 * preferences file SHARED_PREFS_CLIENTE. carregar creates the single instance and fills it from
 * the file on first use. Callers edit it through setters and must call salvar to persist the
 * changes, or apagar to blank both the fields and the file. Each key is the class name, an
 * underscore and the field name, and salvar and carregar must use identical keys for a value to
 * survive a restart.
 */
package br.com.belrenex.taxi.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

public class ClienteSolicitacaoSetupObj {

	/**
	 * After carregar or apagar every field is non-null text, but a setter may still store null.
	 */
	private String	id, tipo_cliente, nome_razao, sobrenome, telefone, nome_contato, email, endereco, bairro;

	/**
	 * Created once by carregar and shared by all callers.
	 */
	private static ClienteSolicitacaoSetupObj	instance;

	private ClienteSolicitacaoSetupObj() {

	}

	/**
	 * Writes all nine fields through one editor and commits synchronously. The call blocks until
	 * the write finishes, and the stored values change together.
	 */
	public void salvar(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CLIENTE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();

		edt.putString("ClienteSolicitacaoSetupObj_id", id);
		edt.putString("ClienteSolicitacaoSetupObj_tipo_cliente", tipo_cliente);
		edt.putString("ClienteSolicitacaoSetupObj_nome_razao", nome_razao);
		edt.putString("ClienteSolicitacaoSetupObj_sobrenome", sobrenome);
		edt.putString("ClienteSolicitacaoSetupObj_telefone", telefone);
		edt.putString("ClienteSolicitacaoSetupObj_nome_contato", nome_contato);
		edt.putString("ClienteSolicitacaoSetupObj_email", email);
		edt.putString("ClienteSolicitacaoSetupObj_endereco", endereco);
		edt.putString("ClienteSolicitacaoSetupObj_bairro", bairro);

		edt.commit();
	}

	/**
	 * Sets the fields to the same empty text that carregar uses as its default. clear() then
	 * removes every key in SHARED_PREFS_CLIENTE, while the cached instance stays in place.
	 */
	public void apagar(Context context){
		id = "";
		tipo_cliente = "";
		nome_razao = "";
		sobrenome = "";
		telefone = "";
		nome_contato = "";
		email = "";
		endereco = "";
		bairro = "";

		SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CLIENTE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.clear();
		edt.commit();
	}

	/**
	 * Synchronized, so two threads cannot both create the instance. The file is read only on the
	 * first call, so later changes made to it by other code are not picked up.
	 */
	public static synchronized ClienteSolicitacaoSetupObj carregar(Context context) {
		if (instance == null) {
			instance = new ClienteSolicitacaoSetupObj();

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS_CLIENTE", Context.MODE_PRIVATE);
			instance.id = prefs.getString("ClienteSolicitacaoSetupObj_id", "");
			instance.tipo_cliente = prefs.getString("ClienteSolicitacaoSetupObj_tipo_cliente", "");
			instance.nome_razao = prefs.getString("ClienteSolicitacaoSetupObj_nome_razao", "");
			instance.sobrenome = prefs.getString("ClienteSolicitacaoSetupObj_sobrenome", "");
			instance.telefone = prefs.getString("ClienteSolicitacaoSetupObj_telefone", "");
			instance.nome_contato = prefs.getString("ClienteSolicitacaoSetupObj_nome_contato", "");
			instance.email = prefs.getString("ClienteSolicitacaoSetupObj_email", "");
			instance.endereco = prefs.getString("ClienteSolicitacaoSetupObj_endereco", "");
			instance.bairro = prefs.getString("ClienteSolicitacaoSetupObj_bairro", "");
		}

		return instance;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTipo_cliente() {
		return tipo_cliente;
	}
	public void setTipo_cliente(String tipo_cliente) {
		this.tipo_cliente = tipo_cliente;
	}
	public String getNome_razao() {
		return nome_razao;
	}
	public void setNome_razao(String nome_razao) {
		this.nome_razao = nome_razao;
	}
	public String getSobrenome() {
		return sobrenome;
	}
	public void setSobrenome(String sobrenome) {
		this.sobrenome = sobrenome;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public String getNome_contato() {
		return nome_contato;
	}
	public void setNome_contato(String nome_contato) {
		this.nome_contato = nome_contato;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
}
