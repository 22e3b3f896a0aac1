package pl.meldenix.bungeetools.bungee.channels;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.md_5.bungee.api.config.ServerInfo;

import pl.meldenix.bungeetools.bungee.Bungee;

public class MessageChannel {

    private String channel;

    public MessageChannel (final String channel) {
        this.channel = channel;
        Bungee.getBungee().getProxy().registerChannel(this.channel);
    }

    public void broadcast(ServerInfo serverInfo, String message) {

        if (message == null) {
            return;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeUTF("broadcast");
            dataOutputStream.writeUTF(message);
            serverInfo.sendData(channel, byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
