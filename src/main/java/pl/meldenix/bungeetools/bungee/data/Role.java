/*
 * Holds a role's name and its list of permission strings, read through generated getters.
 */
package pl.meldenix.bungeetools.bungee.data;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class Role {

    private String name;
    private List<String> permissions;
}
