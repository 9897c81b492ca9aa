// Stand-in for the host: boots the stand-in world, loads the mod as FML does, starts the LLM
// stand-in, points the config at it, then takes the console lines the README lists.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.sx.sporeaimod.HiveConfig;
import com.sx.sporeaimod.HiveWorldData;
import com.sx.sporeaimod.MindConflictTuning;
import com.sx.sporeaimod.MindIdentityManager;
import com.sx.sporeaimod.MindRelationEvent;
import com.sx.sporeaimod.MultiMindWorldData;
import com.sx.sporeaimod.ai.AIClient;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInServer implements AutoCloseable {
    private static boolean modLoaded;

    private final MinecraftServer server = new MinecraftServer();
    private final ChatCompletionsStandIn llm;
    private final Map<String, ServerPlayer> players = new HashMap<>();
    private final Map<String, LivingEntity> mindBodies = new HashMap<>();

    /** A new world each time; the mod is loaded once per JVM, as the game loads it once. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    private StandInServer() throws IOException {
        loadMod();
        // Posted before the three config values below are set, so a ServerStartedEvent handler
        // here still sees their defaults; in the game, config files are loaded before the server
        // starts.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        llm = new ChatCompletionsStandIn();
        HiveConfig.AI_PROVIDER_PRESET.set(HiveConfig.AIProviderPreset.CUSTOM);
        HiveConfig.API_URL.set(llm.baseUrl() + "/v1/chat/completions");
        HiveConfig.MODEL.set("stand-in");
    }

    /**
     * As FML does: constructs each @Mod class found beside META-INF/neoforge.mods.toml, registers
     * each @EventBusSubscriber class on the game bus, then posts the registry and attribute events.
     */
    private static synchronized void loadMod() throws IOException {
        if (modLoaded) {
            return;
        }
        modLoaded = true;
        // The game ships a log4j backend; the bus's logger gets the plain one.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        SporeEntityTypes.register();
        IEventBus modBus = BusBuilder.builder().build();
        try {
            Path root = Path.of(StandInServer.class.getResource("/META-INF/neoforge.mods.toml").toURI()).getParent().getParent();
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(root)) {
                classFiles = files.filter(file -> file.toString().endsWith(".class")).toList();
            }
            for (Path file : classFiles) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, StandInServer.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) {
                    // Only a public constructor taking exactly an IEventBus and a ModContainer is
                    // used here; FML also accepts other combinations of the parameters it knows.
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
                }
                if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                    NeoForge.EVENT_BUS.register(type);
                }
            }
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
        // Only the entity type registry gets a RegisterEvent here; NeoForge posts one for each
        // registry.
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE));
        // The map is thrown away after the post; in NeoForge the entries become the types' default
        // attributes.
        modBus.post(new EntityAttributeCreationEvent(new HashMap<>()));
    }

    public MinecraftServer server() {
        return server;
    }

    public ChatCompletionsStandIn llm() {
        return llm;
    }

    public ServerPlayer player(String name) {
        return players.computeIfAbsent(name, key -> new ServerPlayer(server, server.overworld(), key));
    }

    public LivingEntity mindBody(String name) {
        return mindBodies.get(name);
    }

    public UUID mindId(String name) {
        return MindIdentityManager.ensureMindId(mindBodies.get(name));
    }

    /** One console line; anything else is echoed back with a "?". */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        int colon = line.indexOf(':');
        if (colon > 0 && !line.substring(0, colon).isBlank() && !line.substring(0, colon).trim().contains(" ")) {
            ServerPlayer player = player(line.substring(0, colon).trim());
            String text = line.substring(colon + 1).trim();
            NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text, Component.literal(text)));
        } else if (words.length == 3 && words[0].equals("mind")) {
            LivingEntity body = (LivingEntity) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("spore", "proto"))
                    .create(server.overworld());
            body.moveTo(8, -60, 8, 0F, 0F);
            server.overworld().addFreshEntity(body);
            mindBodies.put(words[1], body);
            UUID mindId = MindIdentityManager.ensureMindId(body);
            HiveWorldData data = HiveWorldData.get(server.overworld());
            data.setMindName(mindId, words[1]);
            data.setActiveMind(player(words[2]).getUUID(), mindId);
            System.out.println("[mind] " + words[1] + " #" + MindIdentityManager.shortId(mindId) + " of " + words[2]);
        } else if (words.length == 3 && words[0].equals("conflict")) {
            MultiMindWorldData.get(server.overworld()).applyRelationEvent(new MindRelationEvent(MindRelationEvent.Type.CONFLICT_DECLARED,
                    mindId(words[1]), mindId(words[2]), null, server.overworld().getGameTime()), MindConflictTuning.fromConfig());
        } else if (words.length == 3 && words[0].equals("ask")) {
            System.out.println("[ask " + words[1] + "] " + ask(words[1], words[2]));
        } else if (words.length == 2 && words[0].equals("wait")) {
            for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                // Ticks run back to back here, without the 50 ms pacing of a Minecraft server.
                server.overworld().tick(() -> true);
            }
        } else if (words.length == 3 && words[1].equals("attacks")) {
            NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(mindBodies.get(words[2]), new DamageSource(player(words[0]))));
        } else {
            System.out.println("? " + line);
        }
    }

    /** AIClient.ask for the player's active mind, with the default options. */
    public String ask(String playerName, String text) {
        return AIClient.ask(HiveWorldData.get(server.overworld()).getActiveMind(player(playerName).getUUID()), text, null);
    }

    @Override
    public void close() {
        llm.close();
    }

    public static void main(String[] args) throws IOException {
        try (StandInServer standIn = start();
             BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            System.out.println("[stand-in server] started; LLM stand-in at " + standIn.llm.baseUrl());
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                standIn.handle(line);
            }
        }
    }
}
