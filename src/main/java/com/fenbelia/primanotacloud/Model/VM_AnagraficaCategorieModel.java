/*
 * Calls the REST endpoints under api/categorie_anagrafica to list, create, update and delete
 * categories and to check a category count. Each method builds its own RestTemplate and a header
 * set holding the bearer token read from GlobalUtility.AccessToken at call time, so that token and
 * GlobalUtility.RootSite must be set before any call. The list and count calls also read
 * GlobalUtility.IdArchivio. No method throws: failures are printed and returned as null or false,
 * so callers cannot tell a network error from a refused request.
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

public class VM_AnagraficaCategorieModel {

    /**
     * Returns the categories of the archive in GlobalUtility.IdArchivio as a typed list, using the
     * ParameterizedTypeReference to keep the element type. It returns null on any exception or any
     * status other than 200, so callers must check for null before iterating.
     */
    public List<VM_AnagraficaCategorie> findAll() {
        try {
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
            ResponseEntity<List<VM_AnagraficaCategorie>> result = rest.exchange(GlobalUtility.RootSite + "api/categorie_anagrafica/findall" +
                            "?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET, requestEntity,
                    new ParameterizedTypeReference<List<VM_AnagraficaCategorie>>() {
                    });
            // RestTemplate's default error handler throws on 4xx and 5xx replies, which sends
            // those to the catch. This test therefore only separates 200 from other 2xx codes.
            if (result.getStatusCode() == HttpStatus.OK) {
                return result.getBody();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts the category to JSON with Gson and then parses that text into a JSONObject. If the
     * parse throws, jsonModel stays null, nothing is sent and the method returns false.
     */
    public boolean create(VM_AnagraficaCategorie anagrafica) {
        try {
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
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if (jsonModel != null) {

                HttpEntity<String> jsonEntity = new HttpEntity<>(jsonModel.toString(), headers);
                RestTemplate rest = new RestTemplate();
                // At index 0 this UTF-8 converter is chosen before the default String converter,
                // which writes ISO-8859-1, so accented text in the body is kept.
                rest.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

                ResponseEntity<String> result =
                        rest.exchange(GlobalUtility.RootSite + "api/categorie_anagrafica/create", HttpMethod.POST, jsonEntity, String.class);

                return result.getStatusCode() == HttpStatus.OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Follows the same convert, check and send steps as create, but uses PUT. The record is
     * identified only by the fields Gson writes, since the URL carries no id.
     */
    public boolean update(VM_AnagraficaCategorie anagrafica) {
        try {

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
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if (jsonModel != null) {

                HttpEntity<String> jsonEntity = new HttpEntity<>(jsonModel.toString(), headers);
                RestTemplate rest = new RestTemplate();
                rest.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

                ResponseEntity<String> result =
                        rest.exchange(GlobalUtility.RootSite + "api/categorie_anagrafica/update", HttpMethod.PUT, jsonEntity, String.class);

                return result.getStatusCode() == HttpStatus.OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Puts the id in the last path segment and sends no body. It returns true only on 200, and
     * false when the request throws.
     */
    public boolean delete(int id_categoria) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
            RestTemplate rest = new RestTemplate();
            ResponseEntity<String> result = rest.exchange(GlobalUtility.RootSite + "api/categorie_anagrafica/delete/" + id_categoria, HttpMethod.DELETE, requestEntity, String.class);
            return result.getStatusCode() == HttpStatus.OK;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when the server's count is above 3: a count of 3 gives false and 4 gives
     * true. An empty body makes the unboxing throw, and the catch turns that, like any failed
     * request, into false.
     */
    public boolean LimiteSuperatoAnagraficaCategorie() {
        try {
            RestTemplate rest = new RestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<String> requestEntity = new HttpEntity<>(null, headers);
            ResponseEntity<Integer> result = rest.exchange(GlobalUtility.RootSite + "api/categorie_anagrafica/count" +
                            "?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET, requestEntity, Integer.class);

            if (result.getStatusCode() == HttpStatus.OK) {
                return result.getBody() > 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
