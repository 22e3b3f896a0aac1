/*
 * Holds an offer's id together with a map of named command lists.
 */
package pl.meldenix.bungeetools.bungee.data;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Offer {

    private String id;
    private Map<String, List<String>> command;
}
