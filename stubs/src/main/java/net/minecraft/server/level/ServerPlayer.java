// Stand-in for Minecraft 1.21.1's ServerPlayer: prints and keeps every message it receives.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final String name;
    private final List<String> received = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level);
        this.server = server;
        this.name = name;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        // Printed and kept here instead of being sent to a client.
        receive("[" + name + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        receive((actionBar ? "[" + name + " action bar] " : "[" + name + "] ") + message.getString());
    }

    private void receive(String line) {
        received.add(line);
        System.out.println(line);
    }

    /** Stand-in only: what this player has been shown, one line a message. */
    public List<String> receivedMessages() {
        return received;
    }

    public boolean setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
        // Always true here; Minecraft's setGameMode returns false when the player already has that
        // mode.
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }
}
