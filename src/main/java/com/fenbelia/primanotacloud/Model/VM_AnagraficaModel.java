/*
 * Calls the api/anagrafica endpoints to list and count the current archive's entries, create,
 * update and delete one, and query the server about a user code. Every method builds a new
 * RestTemplate and sends GlobalUtility.AccessToken as a bearer token, and the list and count calls
 * also send GlobalUtility.IdArchivio, so those globals must be set first. Errors are caught inside
 * each method and reported as null or false. The calls block, so they have to run off the Android
 * main thread.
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
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class VM_AnagraficaModel {

    //Restituisce tutte le anagrafiche dell'archivio corrente
    public List<VM_Anagrafica> findAll(){
        // Returns the parsed list on 200, and null on a thrown error or any other status. Null
        // therefore marks failure, while an empty list means the archive has no entries.
        try{
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
            ResponseEntity<List<VM_Anagrafica>> result =
                    rest.exchange(
                            GlobalUtility.RootSite + "api/anagrafica/findall" +
                            "?IdArchivio=" + GlobalUtility.IdArchivio,
                            HttpMethod.GET,
                            requestEntity,
                            new ParameterizedTypeReference<List<VM_Anagrafica>>() {});
            // The default error handler throws on 4xx and 5xx replies, so only other 2xx codes
            // reach the null return from here.
            if(result.getStatusCode() == HttpStatus.OK){
                return result.getBody();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    //Inserisce una nuova anagrafica
    public boolean create(VM_Anagrafica anagrafica){
        // The object passes through Gson and then JSONObject. A JSONException leaves jsonModel
        // null, so no request is sent and the result is false.
        try{
            Gson gson = new Gson();
            JSONObject jsonModel;
            try {
                jsonModel = new JSONObject(gson.toJson(anagrafica));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonModel = null;
            }

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);

            if(jsonModel != null){
                HttpEntity<String> jsonEntity = new HttpEntity<>(jsonModel.toString(),headers);

                RestTemplate rest = new RestTemplate();
                // Inserted first so this UTF-8 converter wins over the default ISO-8859-1 String
                // converter, which would garble non-ASCII characters.
                rest.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                ResponseEntity<String> result = rest.exchange(
                        GlobalUtility.RootSite + "api/anagrafica/create",
                        HttpMethod.POST,
                        jsonEntity,
                        String.class);

                // Success means exactly 200; the response text is ignored.
                return result.getStatusCode() == HttpStatus.OK;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //Aggiorna una anagrafica esistente
    public boolean update(VM_Anagrafica anagrafica){
        // Mirrors create but sends a PUT to the update endpoint. Which record changes depends only
        // on the serialised fields, since the URL has no id.
        try{
            Gson gson = new Gson();
            JSONObject jsonModel;
            try {
                jsonModel = new JSONObject(gson.toJson(anagrafica));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonModel = null;
            }

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);

            if(jsonModel != null){
                HttpEntity<String> jsonEntity = new HttpEntity<>(jsonModel.toString(),headers);

                RestTemplate rest = new RestTemplate();
                rest.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                ResponseEntity<String> result = rest.exchange(
                        GlobalUtility.RootSite + "api/anagrafica/update",
                        HttpMethod.PUT,
                        jsonEntity,
                        String.class);

                return result.getStatusCode() == HttpStatus.OK;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //Elimina una anagrafica
    public boolean delete(int id_anagrafica){
        // Sends the id as a path segment with an empty body. It returns true only on 200, and
        // false when the request throws.
        try{
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
            RestTemplate rest = new RestTemplate();
            ResponseEntity<String> result =
                    rest.exchange(GlobalUtility.RootSite + "api/anagrafica/delete/" + id_anagrafica,
                            HttpMethod.DELETE,
                            requestEntity,
                            String.class);

            return result.getStatusCode() == HttpStatus.OK;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //Controlla il codice utente inserito
    public String checkCodiceUtente(String idArchivio, int idAnagrafica, String codiceUtente){
        // Returns the server's reply text unchanged on 200 and null otherwise, leaving its meaning
        // to the caller. The archive id comes from the parameter here, not from
        // GlobalUtility.IdArchivio.
        try{
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
            // The arguments are joined as path segments in this order: code, archive, anagrafica
            // id, each encoded as one segment. A null code is written as the text "null".
            ResponseEntity<String> result = rest.exchange(
                    UriComponentsBuilder.fromHttpUrl(GlobalUtility.RootSite + "api/anagrafica/checkCodiceUtente")
                            .pathSegment(String.valueOf(codiceUtente), idArchivio, String.valueOf(idAnagrafica)).build().encode().toUri(),
                    HttpMethod.GET,
                    requestEntity,
                    String.class);
            if(result.getStatusCode() == HttpStatus.OK){
                return result.getBody();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    //Controlla se il limite di anagrafiche è stato superato
    public boolean LimiteSuperatoAnagrafica(){
        // Returns true only when the server's entry count is above 3: a count of 3 gives false and
        // 4 gives true. An empty body makes the unboxing throw, and that, like any request error,
        // reads as not exceeded.
        try{
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization","Bearer "+ GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null,headers);
            ResponseEntity<Integer> result = rest.exchange(GlobalUtility.RootSite + "api/anagrafica/count" +
                    "?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    requestEntity,
                    Integer.class);

            if(result.getStatusCode() == HttpStatus.OK){
                return result.getBody() > 3;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
