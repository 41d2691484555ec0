/*
 * Fetches the summaries shown on the home screen: per-account totals, category totals for income
 * and expenses, and counterparty totals for income and expenses. Each of the five methods sends an
 * authenticated GET under api/sommario for the archive in GlobalUtility.IdArchivio and
 * deserializes the JSON list. The methods share no state and can be called in any order. Each
 * returns null when the request fails or the status is not 200.
 */
package com.fenbelia.primanotacloud.Model;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VM_HomeModel {

    /**
     * Returns one VM_Home_Riepilogo_Conti per row sent by the server, or null on failure.
     */
    public List<VM_Home_Riepilogo_Conti> riepilogoConti(){

        List<VM_Home_Riepilogo_Conti> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_Home_Riepilogo_Conti>> responseEntityRiepilogoConti; // mi servono per deserializzare i dati
        try{
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            // These requests set only the Authorization header. No Content-Type is needed because
            // the GET carries no body.
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntityRiepilogoConti = makereq.exchange(
                    GlobalUtility.RootSite + "api/sommario/riepilogoConti?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    new  ParameterizedTypeReference<List<VM_Home_Riepilogo_Conti>>(){});

            // A null result means the call failed, as distinct from an empty list. Callers must
            // check for null before iterating.
            if(responseEntityRiepilogoConti.getStatusCode() == HttpStatus.OK)
                x = responseEntityRiepilogoConti.getBody();
        }catch (Exception e){
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Loads category totals for the income side, deserialized into VM_Home_Riepilogo_Categorie. It
     * returns null on any error or non-200 reply.
     */
    public List<VM_Home_Riepilogo_Categorie> riepilogoCategorieEntrate(){
        List<VM_Home_Riepilogo_Categorie> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_Home_Riepilogo_Categorie>> responseEntityRiepilogoCategorieEntrate; // mi servono per deserializzare i dati
        try{
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntityRiepilogoCategorieEntrate = makereq.exchange(
                    GlobalUtility.RootSite + "api/sommario/riepilogoCategorieEntrate?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    new  ParameterizedTypeReference<List<VM_Home_Riepilogo_Categorie>>(){});

            if(responseEntityRiepilogoCategorieEntrate.getStatusCode() == HttpStatus.OK)
                x = responseEntityRiepilogoCategorieEntrate.getBody();
        }catch (Exception e){
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Mirror of the income call for the expense path, with the same element type and the same
     * null-on-failure rule.
     */
    public List<VM_Home_Riepilogo_Categorie> riepilogoCategorieUscite(){

        List<VM_Home_Riepilogo_Categorie> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_Home_Riepilogo_Categorie>> responseEntityRiepilogoCategorieUscite; // mi servono per deserializzare i dati

        try{
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntityRiepilogoCategorieUscite = makereq.exchange(
                    GlobalUtility.RootSite + "api/sommario/riepilogoCategorieUscite?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    new  ParameterizedTypeReference<List<VM_Home_Riepilogo_Categorie>>(){});

            if(responseEntityRiepilogoCategorieUscite.getStatusCode() == HttpStatus.OK)
                x = responseEntityRiepilogoCategorieUscite.getBody();
        }catch (Exception e){
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Loads income totals grouped by counterparty as VM_Home_Riepilogo_Anagrafica rows. Exceptions
     * are printed and give null.
     */
    public List<VM_Home_Riepilogo_Anagrafica> riepilogoAnagraficaEntrate(){

        List<VM_Home_Riepilogo_Anagrafica> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_Home_Riepilogo_Anagrafica>> responseEntityRiepilogoAnagraficaEntrate; // mi servono per deserializzare i dati

        try{
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntityRiepilogoAnagraficaEntrate = makereq.exchange(
                    GlobalUtility.RootSite + "api/sommario/riepilogoAnagraficaEntrate?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    new  ParameterizedTypeReference<List<VM_Home_Riepilogo_Anagrafica>>(){});

            if(responseEntityRiepilogoAnagraficaEntrate.getStatusCode() == HttpStatus.OK)
                x = responseEntityRiepilogoAnagraficaEntrate.getBody();
        }catch (Exception e){
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Expense-side counterpart of the previous method, hitting riepilogoAnagraficaUscite. It
     * returns null on any error or non-200 reply.
     */
    public List<VM_Home_Riepilogo_Anagrafica> riepilogoAnagraficaUscite(){
        List<VM_Home_Riepilogo_Anagrafica> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_Home_Riepilogo_Anagrafica>> responseEntityRiepilogoAnagraficaUscite; // mi servono per deserializzare i dati

        try{
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntityRiepilogoAnagraficaUscite = makereq.exchange(
                    GlobalUtility.RootSite + "api/sommario/riepilogoAnagraficaUscite?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    new  ParameterizedTypeReference<List<VM_Home_Riepilogo_Anagrafica>>(){});

            if(responseEntityRiepilogoAnagraficaUscite.getStatusCode() == HttpStatus.OK)
                x = responseEntityRiepilogoAnagraficaUscite.getBody();
        }catch (Exception e){
            e.printStackTrace();
        }

        return x;
    }

}
