/*
 * Turns one service record from a JSON object into a name, code, id and a list of ServiceCharge
 * entries. It then builds two comma-separated label summaries from that list. parseJson fills
 * everything, and the getters expose the list and the two summary strings.
 */
package com.solritec.homeshiftingsVendor.object;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorService implements Serializable {

    /**
     * Created empty by the constructor; addService still guards against null before appending.
     */
    private ArrayList<ServiceCharge> services = null;
    private String serviceName = "", code = "";
    private int id = 0;
    /**
     * Both summaries start empty and parseJson only appends to them, so parsing twice into one
     * object adds to the earlier text.
     */
    private String loadingServices = "";
    private String otherServices = "";

    public VendorService(){

        services = new ArrayList<ServiceCharge>();
    }

    public ArrayList<ServiceCharge> getServices() {
        return services;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void addService(ServiceCharge service){

        if(services==null) {
            services = new ArrayList<ServiceCharge>();
        }
        services.add(service);
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void parseJson(JSONObject data) throws JSONException{

        // Nothing is parsed when "service" is absent or empty, and the object keeps its defaults;
        // once it is present, "code" and "id" must also exist or JSONException is thrown.
        if(data.has("service") && !data.getString("service").equals("")){
            setServiceName(data.getString("service"));
            setCode(data.getString("code"));
            setId(data.getInt("id"));

            if(data.has("vendor_services")){
                JSONArray array = data.getJSONArray("vendor_services");
                if(array.length()>0){
                    for(int i=0;i<array.length();i++){
                        // Each entry maps code to unit, type to label, description to currency and
                        // id to rate.
                        ServiceCharge charge = new ServiceCharge();
                        JSONObject value = array.getJSONObject(i);
                        charge.setUnit(value.getString("code"));
                        charge.setLabel(value.getString("type"));
                        charge.setCurrency(value.getString("description"));
                        charge.setRate(value.getInt("id"));
                        addService(charge);
                    }

                    // loading, moving and packing are grouped apart from the other services
                    for(int k=0; k< getServices().size();k++){
                        String label = getServices().get(k).getLabel();
                        if(label.equalsIgnoreCase("loading") || label.equalsIgnoreCase("moving") || label.equalsIgnoreCase("packing")){
                            loadingServices+=label+", ";
                        }else{
                            otherServices+=label+", ";
                        }
                    }
                    // Drops the trailing ", " left by the last append; a summary with no labels
                    // stays empty.
                    if(loadingServices.length()>2){
                        loadingServices = loadingServices.substring(0, loadingServices.length()-2);
                    }
                    if(otherServices.length()>2){
                        otherServices = otherServices.substring(0, otherServices.length()-2);
                    }
                }
            }
        }
    }

    public String getLoadingServices() {
        return loadingServices;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOtherServices() {
        return otherServices;
    }
}
