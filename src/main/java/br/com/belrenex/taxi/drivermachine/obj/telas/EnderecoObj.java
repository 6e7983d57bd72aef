/*
 * Holds one address (street text, neighbourhood, complement, CEP, city, city ID, nickname, UF and
 * coordinates) and fills it from a geocoding JSON reply read through GeocodeObj, from an Android
 * Address, or by looking up coordinates for its own text through EnderecoUtil. Both loaders call
 * apagar first and return this, so each load overwrites what the same object held before.
 * getInstance hands out one shared object, and setInstance copies another object's address into
 * whichever object it is called on. Lookups that finish later report back through ICallback or
 * ICallbackAddress.
 */
package br.com.belrenex.taxi.drivermachine.obj.telas;

import android.content.Context;
import android.location.Address;

import br.com.belrenex.taxi.drivermachine.gps.GPSDataObj;
import br.com.belrenex.taxi.drivermachine.mapa.ICallbackAddress;
import br.com.belrenex.taxi.drivermachine.obj.json.GeocodeObj;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.util.EnderecoUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONObject;

public class EnderecoObj implements Serializable{
    private static final long serialVersionUID = -8246621030066547265L;

    /**
     * Shared object from getInstance, created on first call; the protected constructor still lets
     * other objects be made apart from it.
     */
    private static EnderecoObj instance;
    /**
     * Boxed, so it is null for objects made by the constructor and false only for the one
     * getInstance creates; isNovo can therefore return null.
     */
    private Boolean novo;
    private boolean finishing = false;

    protected String endereco;
    protected String bairro;
    protected String complemento;
    protected String cep;
    protected Double lat;
    protected Double lng;
    protected String cidade;
    protected Integer cidadeID;
    protected String apelido;
    protected String uf;
    /**
     * Set true by carregarJsonFromGeocode only when the formatted address was used, and by
     * carregarFromGeocodeAddress for any non-null Address.
     */
    private boolean enderecoCompleto = false;

    protected EnderecoObj() {
    }

    /**
     * Synchronized so that two threads calling at the same time get the same object; novo and
     * finishing are set to false only when it is first created.
     */
    public static synchronized EnderecoObj getInstance() {
        if (instance == null) {
            instance = new EnderecoObj();
            instance.setNovo(false);
            instance.setFinishing(false);
        }
        return instance;
    }

    /**
     * Text fields become empty strings and numbers become zero rather than null, so getLatLng
     * still works after a clear; uf, novo, finishing and enderecoCompleto keep their values.
     */
    public void apagar() {
        apelido = "";
        cidade = "";
        cep = "";
        complemento = "";
        bairro = "";
        endereco = "";
        cidadeID = 0;
        lat = 0.0;
        lng = 0.0;
    }

    /**
     * Only the address fields and coordinates are copied; novo, finishing and enderecoCompleto
     * stay as they were. The CEP arrives through getCep and the city ID through getCidadeID, so a
     * null ID is stored here as 0.
     */
    public void setInstance(EnderecoObj obj) {
        endereco = obj.getEndereco();
        bairro = obj.getBairro();
        complemento = obj.getComplemento();
        cep = obj.getCep();
        cidade = obj.getCidade();
        apelido = obj.getApelido();
        uf = obj.getUf();
        cidadeID = obj.getCidadeID();
        lat = obj.getLat();
        lng = obj.getLng();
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

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    /**
     * Returns the stored value passed through Util.apenasAlfanumericos, so it can differ from what
     * setCep received.
     */
    public String getCep() {
        return Util.apenasAlfanumericos(cep);
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * A null ID is reported as 0, the same value apagar stores.
     */
    public Integer getCidadeID() {
        return cidadeID == null ? 0 : cidadeID;
    }

    public void setCidadeID(Integer cidadeID) {
        this.cidadeID = cidadeID;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    /**
     * Each field takes the first non-empty GeocodeObj value in a fixed order. bairro tries
     * neighborhood, then admin level 3, then sublocality. The city tries admin level 2, then
     * locality. UF tries the level-1 short name, then the long name mapped by EnderecoUtil, then
     * the CEP. Unless the status is OK, only apagar has any effect.
     */
    public EnderecoObj carregarJsonFromGeocode(JSONObject json) {
        apagar();

        if (json == null) return this;

        GeocodeObj obj = new GeocodeObj();
        obj.getAddress(json, 9);
        // Any exception in this block is caught and dropped, for example from a null status or
        // geometry, and the caller gets whatever fields were set before it.
        try {
            if (obj.getStatus().equalsIgnoreCase("OK")) {
                if (!Util.ehVazio(obj.getNeighborhood())) {
                    setBairro(obj.getNeighborhood());
                } else if (!Util.ehVazio(obj.getAdministrative_area_level_3())) {
                    setBairro(obj.getAdministrative_area_level_3());
                } else {
                    setBairro(obj.getSublocality());
                }
                setCep(obj.getPostal_code());

                setCidade(Util.ehVazio(obj.getAdministrative_area_level_2()) ? obj.getLocality() : obj.getAdministrative_area_level_2());

                setUf(obj.getAdministrative_area_level_1_ShortName());
                if (Util.ehVazio(getUf()))
                    setUf(EnderecoUtil.getUFFromAdministrativeArea(obj.getAdministrative_area_level_1_LongName()));
                // This last fallback reads the CEP through getCep, so the UF lookup sees the
                // filtered value.
                if (Util.ehVazio(getUf()))
                    setUf(EnderecoUtil.getUFByCEP(getCep()));

                setEnderecoCompleto(false);
                if (!Util.ehVazio(obj.getFormatted_address())) {
                    String[] enderecoComp = obj.getFormatted_address().split(",");
                    // A trailing country part is dropped: "Rua A, 10, Brasil" splits with last
                    // element " Brasil", which matches after trim, and cutting at lastIndexOf(",")
                    // leaves "Rua A, 10". Any other last part keeps the whole text.
                    if(enderecoComp != null && enderecoComp.length > 0 && "Brasil".equalsIgnoreCase(enderecoComp[enderecoComp.length-1].trim())) {
                        int pos = obj.getFormatted_address().lastIndexOf(",");
                        setEndereco(obj.getFormatted_address().substring(0, pos));
                    } else {
                        setEndereco(obj.getFormatted_address());
                    }
                    setEnderecoCompleto(true);
                } else if (!Util.ehVazio(obj.getEstablishment())) {
                    setEndereco(obj.getEstablishment() + (Util.ehVazio(obj.getStreet_number()) ? "" : ", " + obj.getStreet_number()));
                } else if (!Util.ehVazio(obj.getRoute())) {
                    setEndereco(obj.getRoute() + (Util.ehVazio(obj.getStreet_number()) ? "" : ", " + obj.getStreet_number()));
                }
                // For UF DF the level-5 sublocality is put in front: "X" and "Rua A, 10" give "X -
                // Rua A, 10".
                if ("DF".equalsIgnoreCase(getUf()) && !Util.ehVazio(obj.getSublocality_level_5())) {
                    setEndereco(obj.getSublocality_level_5() + " - " + getEndereco());
                }

                // Coordinates are set last, so a missing geometry throws only after the text
                // fields are filled, and lat and lng stay at 0.0.
                setLat(obj.getGeometry().getLocation().getLat());
                setLng(obj.getGeometry().getLocation().getLng());
            }
        } catch (Exception e){
        }
        return this;
    }

    /**
     * bairro takes the sublocality, else the sub-admin area. The city takes the sub-admin area,
     * else the locality. UF comes only from the postal code. The formatted flag is not read.
     */
    public EnderecoObj carregarFromGeocodeAddress(Address address, boolean formatted) {
        apagar();

        if (address == null) return this;

        setBairro(Util.ehVazio(address.getSubLocality()) ? address.getSubAdminArea() : address.getSubLocality());
        setCep(address.getPostalCode());
        setCidade(Util.ehVazio(address.getSubAdminArea()) ? address.getLocality() : address.getSubAdminArea());

        setUf(EnderecoUtil.getUFByCEP(address.getPostalCode()));

        setEnderecoCompleto(false);
        setEndereco(address.getThoroughfare());
        // The number is appended after a comma: "Rua A" and "10" give "Rua A, 10".
        if (!Util.ehVazio(address.getSubThoroughfare())) {
            setEndereco(getEndereco() + ", " + address.getSubThoroughfare());
        }
        setEnderecoCompleto(true);

        setLat(address.getLatitude());
        setLng(address.getLongitude());

        return this;
    }

    public Boolean isNovo() {
        return novo;
    }

    public void setNovo(Boolean novo) {
        this.novo = novo;
    }

    /**
     * Looks up coordinates for the current endereco, bairro, cidade and uf. lat and lng are
     * replaced only when the payload is a GPSDataObj. The caller's callback gets a null message
     * and a Boolean success flag as payload.
     */
    public void carregarCoordenadasFromEndereco(Context context, final ICallback callback){
        EnderecoUtil.buscarCoordenadasFromEndereco(context,endereco,bairro,cidade,uf,new ICallback() {
            @Override
            public void callback(String message, Serializable serializable) {
                boolean sucesso = false;
                if(serializable != null && serializable instanceof GPSDataObj){
                    GPSDataObj data = (GPSDataObj) serializable;
                    setLat(data.getLatitude());
                    setLng(data.getLongitude());
                    sucesso = true;
                }
                callback.callback(null,sucesso);
            }
        });
    }

    /**
     * Leaves this object untouched and passes on whatever EnderecoObj the retriever delivers.
     */
    public void carregarFromGPS(Context context, final ICallbackAddress callback){
        LocationGooglePlayRetriever.getInstance(context).getEndereco(context, new ICallbackAddress() {
            @Override
            public void callback(EnderecoObj obj) {
                callback.callback(obj);
            }
        });
    }

    /**
     * lat and lng are unboxed, so both must be non-null; apagar and the loaders always set them.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Only the coordinates appear here, not the address text.
        builder.append("Latitude:" + getLat() + "\nLongitude:" + getLng());

        return builder.toString();
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

    public boolean isEnderecoCompleto() {
        return enderecoCompleto;
    }

    public void setEnderecoCompleto(boolean enderecoCompleto) {
        this.enderecoCompleto = enderecoCompleto;
    }
}
