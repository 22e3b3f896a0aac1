package pl.meldenix.bungeetools.bungee.storage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import pl.meldenix.bungeetools.bungee.data.Offer;

public class OfferStorage {

    /**
     * Keeps offers in insertion order. Creating an offer with an existing id replaces the earlier
     * one.
     */
    @Getter
    private static Map<String, Offer> offerMap = new LinkedHashMap<>();

    /**
     * This method create offer and add it to the map
     * @param id offer id
     * @param command command to execute
     */
    public static void createOffer(String id, Map<String, List<String>> command){
        offerMap.put(id, new Offer(id, command));
    }

    /**
     * This method just get offer
     * @param ID offer id
     * @return offer
     */
    public static Offer getOfferById(String ID){
        // Returns null when no offer has this id.
        if(offerMap.containsKey(ID)){
            return offerMap.get(ID);
        }
        return null;
    }
}
