/*
 * Acts as the sender for one RCON command: every message sent to it, plain or as components, is
 * stripped of colour codes and appended as a line to a buffer that the caller reads with getOutput
 * after dispatching. It grants every permission and rejects any change to groups or permissions.
 */
package pl.meldenix.bungeetools.bungee.rcon;

import java.util.Collection;
import java.util.Collections;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

/**
 * Console of one RCON command: it has every permission and collects every message it is sent
 */
public class RconCommandSender implements CommandSender {

    /**
     * Only grows, so a fresh sender is needed per command to keep outputs apart; each message adds
     * one trailing newline.
     */
    private final StringBuilder output = new StringBuilder();

    public String getOutput() {
        return output.toString();
    }

    @Override
    public String getName() {
        return "Rcon";
    }

    @Override
    public void sendMessage(String message) {
        output.append(ChatColor.stripColor(message)).append('\n');
    }

    @Override
    public void sendMessages(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public void sendMessage(BaseComponent... message) {
        // Components are turned into legacy text so they take the same stripping and newline path
        // as plain strings.
        sendMessage(BaseComponent.toLegacyText(message));
    }

    @Override
    public void sendMessage(BaseComponent message) {
        sendMessage(message.toLegacyText());
    }

    @Override
    public Collection<String> getGroups() {
        return Collections.emptySet();
    }

    @Override
    public void addGroups(String... groups) {
        throw new UnsupportedOperationException("Rcon may not have groups");
    }

    @Override
    public void removeGroups(String... groups) {
        throw new UnsupportedOperationException("Rcon may not have groups");
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void setPermission(String permission, boolean value) {
        throw new UnsupportedOperationException("Rcon has every permission");
    }

    @Override
    public Collection<String> getPermissions() {
        // Empty even though hasPermission grants everything, because no permission is actually
        // stored.
        return Collections.emptySet();
    }
}
