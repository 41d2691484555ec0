/*
 * Client for the remote transaction API. Each method builds its own RestTemplate and sends a
 * request carrying the bearer token from GlobalUtility.AccessToken to a path appended to
 * GlobalUtility.RootSite, so RootSite must end with a slash. Searches return a list, writes and
 * deletes return true only on HTTP 200, report calls save the returned bytes to a file and return
 * it, and a count query checks a threshold. Every failure is caught and printed, so callers get
 * null or false instead of an exception. The calls block, so on Android they must run off the main
 * thread, where they would otherwise fail and return null or false.
 */
package com.fenbelia.primanotacloud.Model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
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

public class VM_TransazioniModel {

    /**
     * Sends the search criteria as the JSON body of a POST. The anonymous
     * ParameterizedTypeReference keeps the generic element type, so RestTemplate can map the
     * response array to VM_Transazioni objects. Returns null, not an empty list, when
     * serialisation fails, the request throws, or the status is a success code other than 200, so
     * callers must check for it.
     */
    public List<VM_Transazioni> findAll(VM_Ricerca model_ricerca){
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = null;
            try {
                // Gson writes the object and JSONObject parses it again; if that parse fails,
                // jsonObject stays null and no request is sent.
                String serialized = gson.toJson(model_ricerca);
                jsonObject = new JSONObject(serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RestTemplate restTemplate = new RestTemplate();
            // UTF-8, as in create and update, so accented search text reaches the server intact.
            restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            HttpEntity<String> Entity;
            if (jsonObject != null) {
                Entity = new HttpEntity<>(jsonObject.toString(), httpHeaders);

                String URL = GlobalUtility.RootSite + "api/transazioni/findall";

                ResponseEntity<List<VM_Transazioni>> apiResponse = restTemplate.exchange(URL, HttpMethod.POST, Entity,
                        new ParameterizedTypeReference<List<VM_Transazioni>>() {
                        });
                // RestTemplate's default error handler throws on 4xx and 5xx, so this check only
                // separates 200 from other success codes such as 201 or 204.
                if (apiResponse.getStatusCode() == HttpStatus.OK) {
                    return apiResponse.getBody();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the transaction as JSON. The response body is read as a String and ignored; only the
     * status matters. Returns false if the JSON step fails, the call throws, or the status is not
     * 200.
     */
    public boolean create(VM_Transazioni model_tipo) {
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = null;
            try {
                String serialized = gson.toJson(model_tipo);
                jsonObject = new JSONObject(serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            HttpEntity<String> Entity;
            if (jsonObject != null) {
                Entity = new HttpEntity<>(jsonObject.toString(), httpHeaders);
                RestTemplate restTemplate = new RestTemplate();
                // Index 0 puts this UTF-8 converter ahead of the default converters, so
                // RestTemplate tries it first when writing the String body.
                restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

                String URL = GlobalUtility.RootSite + "api/transazioni/create";
                ResponseEntity<String> apiResponse = restTemplate.exchange(URL, HttpMethod.POST, Entity, String.class);
                if (apiResponse.getStatusCode() == HttpStatus.OK) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same serialisation, converter and status checks as create, but sent with PUT to the update
     * path.
     */
    public boolean update(VM_Transazioni model_tipo){
        try {
            Gson gson = new Gson();
            JSONObject jsonObject = null;
            try {
                String serialized = gson.toJson(model_tipo);
                jsonObject = new JSONObject(serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            HttpEntity<String> Entity;

            if (jsonObject != null) {
                Entity = new HttpEntity<>(jsonObject.toString(), httpHeaders);
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));

                String URL = GlobalUtility.RootSite + "api/transazioni/update";

                ResponseEntity<String> apiResponse = restTemplate.exchange(URL, HttpMethod.PUT, Entity, String.class);

                if (apiResponse.getStatusCode() == HttpStatus.OK) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The id travels only in the path, so id 42 becomes .../api/transazioni/delete/42, and the
     * entity carries the headers with a null body.
     */
    public boolean delete(int id){
        try {
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            HttpEntity<String> Entity = new HttpEntity<>(null, httpHeaders);
            RestTemplate restTemplate = new RestTemplate();

            String URL = GlobalUtility.RootSite + "api/transazioni/delete/" + id;

            ResponseEntity<String> apiResponse = restTemplate.exchange(URL, HttpMethod.DELETE, Entity, String.class);
            if (apiResponse.getStatusCode() == HttpStatus.OK) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reduces the transactions to their ids and posts them as a JSON array; ids 4 and 7 give
     * [4,7]. An empty list still sends [] and returns true if the server answers 200. A null list
     * throws inside the try and yields false.
     */
    public boolean deleteTransazioni(List<VM_Transazioni> model_transazioni){
        try {
            List<Integer> lista = new ArrayList<>();
            for (VM_Transazioni transazioni : model_transazioni) {
                // Ids are collected in list order, and duplicates are kept.
                lista.add(transazioni.getId_transazione());
            }

            Gson gson = new Gson();
            JSONArray jsonArray = null;
            try {
                String serialized = gson.toJson(lista);
                jsonArray = new JSONArray(serialized);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(MediaType.APPLICATION_JSON);
            httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            HttpEntity<String> Entity;
            if (jsonArray != null) {
                Entity = new HttpEntity<>(jsonArray.toString(), httpHeaders);
                RestTemplate restTemplate = new RestTemplate();

                String URL = GlobalUtility.RootSite + "api/transazioni/deletetransazioni";
                ResponseEntity<String> apiResponse = restTemplate.exchange(URL, HttpMethod.POST, Entity, String.class);
                if (apiResponse.getStatusCode() == HttpStatus.OK) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Copies each transaction into a VM_TransazioniStampa, with the date turned into the
     * web-service string format. It then posts the list and writes the returned bytes to
     * nomefilePdf in the pdf folder under the app's external Documents directory. Returns that
     * File, or null on any failure.
     */
    public File StampaPdf(List<VM_Transazioni> modelTransazioni, String nomefilePdf, Context context) {
        try {
            List<VM_TransazioniStampa> model_transazioni = new ArrayList<>();

            for (int i = 0; i < modelTransazioni.size(); i++) {
                String data = GlobalUtility.setFormatDateForWebService(modelTransazioni.get(i).getData());
                String controparte = modelTransazioni.get(i).getNome_anagrafica();
                String conto = modelTransazioni.get(i).getNome_conto();
                String categoria = modelTransazioni.get(i).getNome_categoria();
                String operazione = modelTransazioni.get(i).getOperazione();
                BigDecimal entrate = modelTransazioni.get(i).getEntrate();
                BigDecimal uscite = modelTransazioni.get(i).getUscite();
                BigDecimal saldo = modelTransazioni.get(i).getSaldo_data();

                // VM_TransazioniStampa has no id field, so only these display values reach the
                // report.
                VM_TransazioniStampa transazioniStampa = new VM_TransazioniStampa(data, controparte, conto, categoria, operazione, entrate, uscite, saldo);
                model_transazioni.add(transazioniStampa);
            }

            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            // No Content-Type is set; RestTemplate picks a converter that can write the List body
            // and that converter sets the type.
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

            HttpEntity<List<VM_TransazioniStampa>> requestEntity = new HttpEntity<>(model_transazioni, httpHeaders);

            RestTemplate restTemplate = new RestTemplate();
            String URL = GlobalUtility.RootSite + "api/transazioni/reportPdf";
            // The body is read as raw bytes; a 4xx or 5xx response throws before anything is
            // written.
            ResponseEntity<byte[]> responseEntity = restTemplate.exchange(URL, HttpMethod.POST, requestEntity, byte[].class);

            // getExternalFilesDir returns null when shared storage is unavailable; the call on it
            // then throws and the method returns null.
            String servingPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "pdf";
            File cartellaPdf = new File(servingPath);

            // Crea la cartella se non esiste
            if (!cartellaPdf.exists()) {
                // The result of mkdirs is only logged. If the folder is still missing, the
                // FileOutputStream below throws and the method returns null.
                if (cartellaPdf.mkdirs()) {
                    Log.e("", "Cartella creata correttamente.");
                }
            }

            // Salva il PDF nella posizione specificata
            File savePdf = new File(cartellaPdf, nomefilePdf);
            // FileOutputStream truncates an existing file with the same name, so repeating an
            // export replaces the earlier file. Try-with-resources closes the stream even when
            // write throws, for example on a null body.
            try (FileOutputStream fileOutputStream = new FileOutputStream(savePdf)) {
                fileOutputStream.write(responseEntity.getBody());
            }

            return savePdf;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Same steps as StampaPdf, sent to the reportExcel path. The file goes into the same pdf
     * folder under nomefileExcel, so a PDF and an Excel export with one name would replace each
     * other.
     */
    public File StampaExcel(List<VM_Transazioni> modelTransazioni, String nomefileExcel, Context context) {
        try {
            List<VM_TransazioniStampa> model_transazioni = new ArrayList<>();

            for (int i = 0; i < modelTransazioni.size(); i++) {
                String data = GlobalUtility.setFormatDateForWebService(modelTransazioni.get(i).getData());
                String controparte = modelTransazioni.get(i).getNome_anagrafica();
                String conto = modelTransazioni.get(i).getNome_conto();
                String categoria = modelTransazioni.get(i).getNome_categoria();
                String operazione = modelTransazioni.get(i).getOperazione();
                BigDecimal entrate = modelTransazioni.get(i).getEntrate();
                BigDecimal uscite = modelTransazioni.get(i).getUscite();
                BigDecimal saldo = modelTransazioni.get(i).getSaldo_data();

                VM_TransazioniStampa transazioniStampa = new VM_TransazioniStampa(data, controparte, conto, categoria, operazione, entrate, uscite, saldo);
                model_transazioni.add(transazioniStampa);
            }

            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            httpHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

            HttpEntity<List<VM_TransazioniStampa>> requestEntity = new HttpEntity<>(model_transazioni, httpHeaders);

            RestTemplate restTemplate = new RestTemplate();
            String URL = GlobalUtility.RootSite + "api/transazioni/reportExcel";
            ResponseEntity<byte[]> responseEntity = restTemplate.exchange(URL, HttpMethod.POST, requestEntity, byte[].class);

            String servingPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "pdf";
            File cartellaPdf = new File(servingPath);

            // Crea la cartella se non esiste
            if (!cartellaPdf.exists()) {
                if (cartellaPdf.mkdirs()) {
                    Log.e("", "Cartella creata correttamente.");
                }
            }

            // Salva il file Excel nella posizione specificata
            File savePdf = new File(cartellaPdf, nomefileExcel);
            try (FileOutputStream fileOutputStream = new FileOutputStream(savePdf)) {
                fileOutputStream.write(responseEntity.getBody());
            }

            return savePdf;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the server how many transactions the archive in GlobalUtility.IdArchivio holds and
     * returns true only when the count is above 3: a count of 4 gives true, 3 gives false. Any
     * failure, a success code other than 200, or a null body gives false; unboxing a null body
     * throws and is caught.
     */
    public boolean LimiteSuperatoTransazioni(){
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        httpHeaders.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

        // Headers and entity are built before the try, so only the request itself is guarded.
        HttpEntity<String> Entity = new HttpEntity<>(null, httpHeaders);
        try {
            RestTemplate restTemplate = new RestTemplate();
            String URL = GlobalUtility.RootSite + "api/transazioni/count?IdArchivio=" + GlobalUtility.IdArchivio;
            ResponseEntity<Integer> apiResponse = restTemplate.exchange(URL, HttpMethod.GET, Entity, Integer.class);
            if (apiResponse.getStatusCode() == HttpStatus.OK) {
                Integer value = apiResponse.getBody();
                if(value > 3){
                    return true;
                }else{
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
