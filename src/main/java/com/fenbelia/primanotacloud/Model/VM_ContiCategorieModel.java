/*
 * Wraps the server's account-category API: findAll, create, update and delete, plus a check on how
 * many categories exist. Every method builds a new RestTemplate and attaches the bearer token from
 * GlobalUtility.AccessToken. Each URL is GlobalUtility.RootSite followed by a relative path, with
 * GlobalUtility.IdArchivio added where the call is scoped to an archive. No state is kept between
 * calls, so a token or archive change in GlobalUtility applies to the next request. Failures are
 * printed and turned into null or false, never thrown.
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

public class VM_ContiCategorieModel {

    /**
     * Sends a GET for all categories of the current archive and returns the deserialized list. It
     * returns null on any exception or non-200 status, so callers must handle null as well as an
     * empty list.
     */
    public List<VM_ContiCategorie> findAll(){

        List<VM_ContiCategorie> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_ContiCategorie>> responseEntity; // mi servono per deserializzare i dati

        try{
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            // The token is read at call time, so it must be set before any request; if it is null
            // the header value becomes "Bearer null".
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntity = makereq.exchange(
                    GlobalUtility.RootSite + "api/categorie_conto/findall?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    new  ParameterizedTypeReference<List<VM_ContiCategorie>>(){});

            // Only exactly 200 counts as success: a 204 or other 2xx leaves x null, and 4xx/5xx
            // responses throw from RestTemplate's default error handler and land in the catch.
            if(responseEntity.getStatusCode() == HttpStatus.OK)
                x = responseEntity.getBody();
        }catch (Exception e){
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Serializes data with Gson, POSTs it as a JSON string and returns true only on a 200 reply;
     * the response body is ignored.
     */
    public boolean create(VM_ContiCategorie data){

        boolean x = false;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity; // mi servono per deserializzare i dati
        Gson gson = new Gson();
        JSONObject obj = null;

        try{
            // serializzo
            try {
                // The Gson output is re-parsed into a JSONObject; if parsing fails, obj stays null
                // and the method returns false without sending anything.
                obj = new JSONObject(gson.toJson(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // apro connessione
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if(obj != null) {
                HttpEntity<String> entity = new HttpEntity<>(obj.toString(), headers);
                makereq = new RestTemplate();
                // Inserted at index 0 so this UTF-8 converter is chosen before the default String
                // converter, which in Spring writes ISO-8859-1, keeping accented characters in the
                // JSON intact.
                makereq.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                responseEntity = makereq.exchange(
                        GlobalUtility.RootSite + "api/categorie_conto/create",
                        HttpMethod.POST,
                        entity,
                        String.class);
                // se è andato a buon fine
                if(responseEntity.getStatusCode() == HttpStatus.OK)
                    x = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Same flow as create but sends a PUT to the update path; the server must locate the record
     * from the fields inside the serialized object.
     */
    public boolean update(VM_ContiCategorie data){

        boolean x = false;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity; // mi servono per deserializzare i dati
        Gson gson = new Gson();
        JSONObject obj = null;

        try{
            // serializzo
            try {
                obj = new JSONObject(gson.toJson(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // apro connessione
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if(obj != null) {
                HttpEntity<String> entity = new HttpEntity<>(obj.toString(), headers);
                makereq = new RestTemplate();
                makereq.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                responseEntity = makereq.exchange(
                        GlobalUtility.RootSite + "api/categorie_conto/update",
                        HttpMethod.PUT,
                        entity,
                        String.class);
                // se è andato a buon fine
                if(responseEntity.getStatusCode() == HttpStatus.OK)
                    x = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return x;
    }

    /**
     * The id is appended as a path segment, e.g. Id 7 gives ".../categorie_conto/delete/7";
     * returns true only on a 200 reply.
     */
    public boolean delete(int Id){

        boolean x = false;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity; // mi servono per deserializzare i dati
        try{
            // apro connessione
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            makereq = new RestTemplate();
            // restituisco risposta
            responseEntity = makereq.exchange(
                    GlobalUtility.RootSite + "api/categorie_conto/delete/"+ Id,
                    HttpMethod.DELETE,
                    entity,
                    String.class);
            if(responseEntity.getStatusCode() == HttpStatus.OK)
                x = true;
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }

        return x;
    }

    /**
     * Asks the server for the category count of the current archive and reports whether it is
     * above 3. Any failure, including a null body, returns false.
     */
    public boolean LimiteSuperatoContoCategorie(){

        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<Integer> responseEntity; // mi servono per deserializzare i dati
        boolean x = false;

        headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
        HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati

        try{
            makereq = new RestTemplate();
            responseEntity = makereq.exchange(
                    GlobalUtility.RootSite+"api/categorie_conto/count?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    Integer.class);
            if(responseEntity.getStatusCode() == HttpStatus.OK) {
                // Unboxing a null body throws, which the catch turns into false. A count of 4
                // gives true; a count of 3 gives false.
                if (responseEntity.getBody() > 3)
                   x = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return x;
    }
}
