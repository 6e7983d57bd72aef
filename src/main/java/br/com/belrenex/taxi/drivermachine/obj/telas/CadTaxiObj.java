/*
 * Holds, in one shared instance, the data a driver registration flow collects: personal data,
 * address, vehicle, photo id strings and raw photo bytes. getInstance creates the instance lazily,
 * callers read and write the same fields through getters and setters, and apagar swaps in a fresh
 * empty object. alterandoCadastro tells editing an existing record apart from a new registration.
 */
package br.com.belrenex.taxi.drivermachine.obj.telas;

import java.util.Date;

public class CadTaxiObj {

	/**
	 * Replaced by apagar, so an object a caller still holds can differ from the current instance.
	 */
	private static CadTaxiObj instance;
	private boolean alterandoCadastro;
	private String nomeCompleto;
	private String email;
	private String telefone;
	private String cpf;
	/**
	 * Starts at the moment the object is created, so getDataNascimento returns a value before any
	 * date is set.
	 */
	private Date dataNascimento = new Date();
	private String sexo;
	private String endereco;
	private String complemento;
	private String bairro;
	private String cep;
	private String uf;
	private String cidade_id;
	private String cidade;
	private String vinculo;
	private String numero_cnh;
	private String modelo;
	private String placa;
	private String anoModelo;
	private String fotoRostoID;
	private String fotoAutonomiaFrenteID;
	private String fotoAutonomiaVersoID;
	/**
	 * Raw photo bytes kept alongside the id strings. The getters return these same arrays, not
	 * copies.
	 */
	private byte[] foto;
	private byte[] autonomiaFrente;
	private byte[] autonomiaVerso;

	/**
	 * Private so that getInstance is the only way to create the instance.
	 */
	private CadTaxiObj() {
	}

	/**
	 * Synchronization covers only the lazy creation; the setters are not synchronized.
	 */
	public static synchronized CadTaxiObj getInstance() {
		if (instance == null) {
			instance = new CadTaxiObj();
		}
		return instance;
	}

	/**
	 * Replaces the static instance instead of clearing this one. References taken earlier keep the
	 * old data, so callers must call getInstance again to see the empty object. alterandoCadastro
	 * goes back to false, so isCadastrando returns true again.
	 */
	public void apagar() {
		instance = new CadTaxiObj();
	}

	/**
	 * Always the opposite of isAlterandoCadastro, so a new object reports that a registration is
	 * in progress.
	 */
	public boolean isCadastrando() {
		return !alterandoCadastro;
	}

	public boolean isAlterandoCadastro() {
		return alterandoCadastro;
	}

	public void setAlterandoCadastro(boolean alterandoCadastro) {
		this.alterandoCadastro = alterandoCadastro;
	}

	public String getNomeCompleto() {
		return nomeCompleto;
	}

	public void setNomeCompleto(String nomeCompleto) {
		this.nomeCompleto = nomeCompleto;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCidade_id() {
		return cidade_id;
	}

	public void setCidade_id(String cidade_id) {
		this.cidade_id = cidade_id;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getVinculo() {
		return vinculo;
	}

	public void setVinculo(String vinculo) {
		this.vinculo = vinculo;
	}

	public String getNumero_cnh() {
		return numero_cnh;
	}

	public void setNumero_cnh(String numero_cnh) {
		this.numero_cnh = numero_cnh;
	}

	public String getModelo() {
		return modelo;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getAnoModelo() {
		return anoModelo;
	}

	public void setAnoModelo(String anoModelo) {
		this.anoModelo = anoModelo;
	}

	public String getFotoRostoID() {
		return fotoRostoID;
	}

	public void setFotoRostoID(String fotoRostoID) {
		this.fotoRostoID = fotoRostoID;
	}

	public String getFotoAutonomiaFrenteID() {
		return fotoAutonomiaFrenteID;
	}

	public void setFotoAutonomiaFrenteID(String fotoAutonomiaFrenteID) {
		this.fotoAutonomiaFrenteID = fotoAutonomiaFrenteID;
	}

	public String getFotoAutonomiaVersoID() {
		return fotoAutonomiaVersoID;
	}

	public void setFotoAutonomiaVersoID(String fotoAutonomiaVersoID) {
		this.fotoAutonomiaVersoID = fotoAutonomiaVersoID;
	}

	public byte[] getFoto() {
		return foto;
	}

	public void setFoto(byte[] foto) {
		this.foto = foto;
	}

	public byte[] getAutonomiaFrente() {
		return autonomiaFrente;
	}

	public void setAutonomiaFrente(byte[] autonomiaFrente) {
		this.autonomiaFrente = autonomiaFrente;
	}

	public byte[] getAutonomiaVerso() {
		return autonomiaVerso;
	}

	public void setAutonomiaVerso(byte[] autonomiaVerso) {
		this.autonomiaVerso = autonomiaVerso;
	}
}
