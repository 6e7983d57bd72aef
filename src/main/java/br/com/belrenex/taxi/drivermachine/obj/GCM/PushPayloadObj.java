/*
 * A serializable holder for the fields of one push, filled by PushObjFactory.createPushObj from
 * the push data map and read through plain getters and setters. Every value keeps the text it
 * arrived with: coordinates, distance, ids and dates are not parsed here. isPASaida asks
 * PushObjFactory to check the type, so the two classes depend on each other.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import br.com.belrenex.taxi.drivermachine.obj.json.MensagemJson;

import java.io.Serializable;

public class PushPayloadObj implements Serializable {
    /**
     * Keep this value fixed so that instances serialized earlier still deserialize; changing it
     * makes Java reject those older streams.
     */
    private static final long serialVersionUID = -5418400895483177023L;

    /**
     * A null field means the push data map had no matching key.
     */
    private String distanceKm;
    private String dateTime;
    private String tipoEvento;
    private String id;
    private String solicitacaoId;
    private String status;
    private String registroCorrida;
    private String latitude;
    private String longitude;
    private String ticketStatus;
    private String tipoFinalizacao;
    /**
     * Holds the raw "pid" code, which every PushObjFactory predicate compares with its constants.
     */
    private String pushType;
    /**
     * Read by PushObjFactory.pushIsExpired; null or unparseable text makes that check treat the
     * push as not expired.
     */
    private String pushExpirationDate;
    private String message;
    private String pontoApoio;
    private String posicaoFila;
    private String taxistaId;
    /**
     * Built by createPushObj only for WA message pushes, and null for other types, so callers must
     * check the type or test for null.
     */
    private MensagemJson mensagemJson;
    /**
     * Like mensagemJson, createPushObj sets this only for WA message pushes.
     */
    private String conversaId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public String getPushExpirationDate() {
        return pushExpirationDate;
    }

    public void setPushExpirationDate(String pushExpirationDate) {
        this.pushExpirationDate = pushExpirationDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(String tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(String registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTipoFinalizacao() {
        return tipoFinalizacao;
    }

    public void setTipoFinalizacao(String tipoFinalizacao) {
        this.tipoFinalizacao = tipoFinalizacao;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getTaxistaId() {
        return taxistaId;
    }

    public void setTaxistaId(String taxistaId) {
        this.taxistaId = taxistaId;
    }

    public String getPontoApoio() {
        return pontoApoio;
    }

    public void setPontoApoio(String pontoApoio) {
        this.pontoApoio = pontoApoio;
    }

    public String getPosicaoFila() {
        return posicaoFila;
    }

    public void setPosicaoFila(String posicaoFila) {
        this.posicaoFila = posicaoFila;
    }

    /**
     * True only when the type equals the factory's private ponto-apoio code and tipoEvento is
     * exactly "S"; a null tipoEvento gives false.
     */
    public boolean isPASaida() {
        return PushObjFactory.isPontoApoioPush(this) && "S".equals(getTipoEvento());
    }

    /**
     * The accessor names differ from the field name mensagemJson but read and write the same
     * field.
     */
    public MensagemJson getMensagemWAJson() {
        return mensagemJson;
    }

    public void setMensagemWAJson(MensagemJson mensagemJson) {
        this.mensagemJson = mensagemJson;
    }

    public String getConversaId() {
        return conversaId;
    }

    public void setConversaId(String conversaId) {
        this.conversaId = conversaId;
    }

}
