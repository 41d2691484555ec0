/*
 * Calls the api/archivi endpoints to list, create, update and delete archives and to count them
 * for a limit check. Each call sends GlobalUtility.AccessToken as a bearer token through its own
 * RestTemplate, and the list and count requests send no archive id. create reports its outcome as
 * text, while the other methods use null or false. In GlobalUtility.TestMode, create first calls
 * LimiteSuperatoArchivi, so one create can make two requests.
 */
package com.fenbelia.primanotacloud.Model;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class VM_ArchiviModel {

    public List<VM_Archivi> findAll(){
        // Exceptions are dropped without logging and return null, as does a non-200 reply. No
        // Content-Type is set because the GET has no body.
        try{
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
            ResponseEntity<List<VM_Archivi>> result =
                    rest.exchange(GlobalUtility.RootSite + "api/archivi/findall",
                            HttpMethod.GET,
                            requestEntity,
                            new ParameterizedTypeReference<List<VM_Archivi>>() {});

            if(result.getStatusCode() == HttpStatus.OK){
                return result.getBody();
            }
        }catch(Exception ignored){
        }
        return null;
    }

    public String create(VM_Archivi archivio){
        // The returned text is one of three things: the server's reply body on 200, a fixed
        // refusal message, or an exception message. Callers therefore cannot tell success from
        // failure by type alone. If the JSON conversion fails, no request is sent and the method
        // falls through to the final return.
        try{

            RestTemplate rest = new RestTemplate();

            // In test mode the count is checked first, and with 3 or more archives the create
            // request is never sent.
            if(GlobalUtility.TestMode){
                if(LimiteSuperatoArchivi()){
                    return "Limite archivi superato versione demo";
                }
            }

            Gson gson = new Gson();

            JSONObject jsonModel;
            try {
                jsonModel = new JSONObject(gson.toJson(archivio));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonModel = null;
            }

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);

            if(jsonModel != null){
                HttpEntity<String> jsonEntity = new HttpEntity<>(jsonModel.toString(),headers);

                // Placed first so the String body is written as UTF-8 rather than the default
                // converter's ISO-8859-1.
                rest.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

                ResponseEntity<String> result = rest.exchange(GlobalUtility.RootSite + "api/archivi/create",
                        HttpMethod.POST, jsonEntity, String.class);

                if(result.getStatusCode() == HttpStatus.OK){
                    return result.getBody();
                }else if(result.getStatusCode() == HttpStatus.UNAUTHORIZED){
                    return "Accesso non autorizzato";
                }
            }
        }catch(HttpClientErrorException.Unauthorized e){
            // RestTemplate throws on 401 instead of returning it.
            return "Accesso non autorizzato";
        }catch(Exception e){
            // Any other failure, including 4xx codes other than 401 and 5xx replies, returns the
            // exception's message, which may be null.
            return e.getMessage();
        }
        return "";
    }

    /**
     * The id here is a String, appended as the last path segment; only a 200 reply returns true.
     */
    public boolean delete(String id_archivio){
        try{
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
            ResponseEntity<String> result =
                    rest.exchange(GlobalUtility.RootSite + "api/archivi/delete/" + id_archivio,
                            HttpMethod.DELETE, requestEntity, String.class);

            return result.getStatusCode() == HttpStatus.OK;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same Gson and JSONObject round trip as create and sends it by PUT, with no
     * test-mode limit check. It returns false if the conversion or the request fails.
     */
    public boolean update(VM_Archivi archivio_aggiornato){
        try{

            Gson gson = new Gson();

            JSONObject jsonModel;
            try {
                jsonModel = new JSONObject(gson.toJson(archivio_aggiornato));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonModel = null;
            }

            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);

            if(jsonModel != null){
                HttpEntity<String> jsonEntity = new HttpEntity<>(jsonModel.toString(),headers);
                rest.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                ResponseEntity<String> result = rest.exchange(GlobalUtility.RootSite + "api/archivi/update",
                        HttpMethod.PUT, jsonEntity,String.class);

                return result.getStatusCode() == HttpStatus.OK;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other count checks, this one uses >=: 2 archives gives false and 3 gives true. An
     * empty body makes the unboxing throw, and the catch turns that into false.
     */
    public boolean LimiteSuperatoArchivi(){
        try{
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
            ResponseEntity<Integer> result = rest.exchange(GlobalUtility.RootSite + "api/archivi/count",
                    HttpMethod.GET,
                    requestEntity,
                    Integer.class);

            if(result.getStatusCode() == HttpStatus.OK){
                return result.getBody() >= 3;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
