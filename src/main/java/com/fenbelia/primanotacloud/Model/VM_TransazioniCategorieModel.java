/*
 * Client for the transaction-category endpoints of the remote API: list, create, update, delete
 * and a count check. Every method builds its own RestTemplate and headers with JSON content type
 * and a bearer token from GlobalUtility, and also reads the host and archive id there, so those
 * statics must be set first. Failures never reach the caller: the list method returns null, and
 * the other methods return false.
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

public class VM_TransazioniCategorieModel {

    /**
     * Returns the categories of the current archive. It returns null when the call throws, or when
     * the status is 2xx but not exactly 200; for example, a 204 reply gives null.
     */
    public List<VM_TransazioniCategorie> findAll() {

        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

        // GET with a null body; only the headers matter.
        HttpEntity<String> entity = new HttpEntity<>(null, headers);

        try {

            ResponseEntity<List<VM_TransazioniCategorie>> responseEntity = restTemplate.exchange(
                    GlobalUtility.RootSite + "api/categorie_transazioni/findall?IdArchivio="+ GlobalUtility.IdArchivio,
                    HttpMethod.GET, entity, new ParameterizedTypeReference<List<VM_TransazioniCategorie>>() {
                    });

            // RestTemplate already throws for 4xx and 5xx, so this check only turns other success
            // codes into null.
            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                return responseEntity.getBody();
            } else {
                return null;
            }

        } catch (Exception ex) {
            return  null;
        }

    }

    /**
     * Sends a new category as JSON by POST. It returns true only on HTTP 200, so a 201 Created
     * reply still gives false.
     */
    public boolean create(VM_TransazioniCategorie categoria) {

        try {
            Gson gson = new Gson();
            // The object goes to JSON with Gson and is then parsed into a JSONObject. If parsing
            // fails, jsonObject stays null and no request is sent.
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(gson.toJson(categoria));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if (jsonObject != null) {

                HttpEntity<String> requestEntity = new HttpEntity<String>(jsonObject.toString(), headers);

                RestTemplate restTemplate = new RestTemplate();
                ResponseEntity<String> responseEntity;
                // The UTF-8 string converter is put first in the list, so it is chosen over the
                // default string converter when writing the JSON body.
                restTemplate.getMessageConverters()
                        .add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

                responseEntity = restTemplate.exchange( GlobalUtility.RootSite +"api/categorie_transazioni/create",HttpMethod.POST, requestEntity, String.class);

                if (responseEntity.getStatusCode() == HttpStatus.OK) {
                    return true;
                } else {
                    return false;
                }
            }


        } catch (Exception ex) {
           ex.printStackTrace();
        }

        // Reached when serialisation failed or an exception was caught.
        return false;
    }

    /**
     * Sends an edited category by PUT, using the same serialisation steps as create. It returns
     * true only when the server answers 200.
     */
    public boolean update(VM_TransazioniCategorie categoria) {

        try {
            Gson gson = new Gson();
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(gson.toJson(categoria));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if (jsonObject != null) {

                HttpEntity<String> requestEntity = new HttpEntity<String>(jsonObject.toString(), headers);

                RestTemplate restTemplate = new RestTemplate();
                ResponseEntity<String> responseEntity;
                restTemplate.getMessageConverters()
                        .add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

                // The category itself carries whatever the server needs to identify it; the URL
                // has no id.
                responseEntity = restTemplate.exchange( GlobalUtility.RootSite +"api/categorie_transazioni/update",HttpMethod.PUT, requestEntity, String.class);

                if (responseEntity.getStatusCode() == HttpStatus.OK) {
                    return true;
                } else {
                    return false;
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Deletes one category by id with an HTTP DELETE.
     */
    public boolean delete(int id) {

        // Starts false and is set true only on a 200 reply, so any exception, including error
        // statuses thrown by RestTemplate, returns false.
        boolean mydelete = false;

        try {

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            HttpEntity<String> entity = new HttpEntity<>(null, headers);

            RestTemplate restTemplate = new RestTemplate();
            ResponseEntity<String> responseEntity;

            // The id is appended to the path; for example, id 7 gives .../delete/7.
            responseEntity = restTemplate.exchange(GlobalUtility.RootSite +"api/categorie_transazioni/delete/"+id,HttpMethod.DELETE, entity, String.class);

            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                mydelete = true;
            }

        } catch (Exception ex)
        {

        }

        return mydelete;

    }

    /**
     * Asks the server for the number of categories in the current archive. It returns true only
     * when that count is above 3: a count of 4 gives true, and 3 gives false.
     */
    public boolean LimiteInserimentiSuperatoCategorieTransazioni() {


        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

        HttpEntity<String> entity = new HttpEntity<>(null, headers);

        try {

            RestTemplate restTemplate = new RestTemplate();
            // The body is read as an Integer. A 200 reply with an empty body would make the
            // comparison below throw, and the catch then returns false.
            ResponseEntity<Integer> responseEntity = restTemplate.exchange(GlobalUtility.RootSite +"api/categorie_transazioni/count?IdArchivio="+GlobalUtility.IdArchivio,HttpMethod.GET, entity, Integer.class);


            if (responseEntity.getStatusCode() == HttpStatus.OK) {
               // Unboxing the Integer for the comparison; the threshold is strict, so exactly 3 is
               // not over.
               if (responseEntity.getBody() > 3 ) {
                   return  true;
               } else {
                  return false;
               }
            } else {
                return  false;
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            // Network, status and conversion errors are all reported as false.
            return false;
        }
    }

}
