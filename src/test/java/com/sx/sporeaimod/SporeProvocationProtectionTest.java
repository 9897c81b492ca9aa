/*
 * Checks that a player hitting a mind's body spawns two guard mobs tagged spore_provocation_guard
 * that target that player, with a warning on the action bar. Each mind and player pair then waits
 * 40 ticks before it can trigger guards again. Hibernation, dormancy, a protective bond, spectator
 * mode or damage with no attacker give no guards, and a humanoid body does so only under its
 * config flag, which teardown turns back on.
 */
package com.sx.sporeaimod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class SporeProvocationProtectionTest {
    private StandInServer s;

    @BeforeEach
    void boot() throws IOException {
        s = StandInServer.start();
        s.handle("mind Ash alice");
    }

    @AfterEach
    void stop() {
        s.close();
        HiveConfig.MIND_GIRL_HOSTILE_BELOW_THRESHOLD.set(true);
    }

    /**
     * Guards are found by tag across the overworld; each is cast to Mob so its target can be read.
     */
    private List<Mob> guards() {
        List<Mob> guards = new ArrayList<>();
        for (Entity entity : s.server().overworld().getAllEntities()) {
            if (entity.getTags().contains("spore_provocation_guard")) {
                guards.add((Mob) entity);
            }
        }
        return guards;
    }

    @Test
    void hittingAMindCallsTwoGuardsAgainstThePlayer() {
        s.handle("bob attacks Ash");
        ServerPlayer bob = s.player("bob");
        List<Mob> guards = guards();
        assertEquals(2, guards.size());
        // The first guard is spawned at z 4 and the second at z -4, both at x 0 and y -60 in this
        // world.
        assertEquals(List.of(4.0, -4.0), guards.stream().map(Entity::getZ).toList());
        for (Mob guard : guards) {
            assertEquals(bob, guard.getTarget());
            assertEquals(0, guard.getX(), 1e-9);
            assertEquals(-60, guard.getY());
        }
        assertEquals("[bob action bar] §4[Ash] 你竟敢主动伤害我？很好……护卫，立刻让你清醒一点。", bob.receivedMessages().getLast());
    }

    @Test
    void eachMindAndPlayerPairWaitsFortyTicks() {
        s.handle("mind Moss carol");
        s.handle("bob attacks Ash");
        // A second hit by the same pair within the cooldown adds nothing.
        s.handle("bob attacks Ash");
        assertEquals(2, guards().size());
        s.handle("dave attacks Ash");
        // A new attacker on Ash and bob on another mind are new pairs, adding 2 each for 6.
        s.handle("bob attacks Moss");
        assertEquals(6, guards().size());
        // After 39 ticks the pair is still blocked; one more tick, 40 in all, lets the next hit
        // add 2 for 8.
        s.handle("wait 39");
        s.handle("bob attacks Ash");
        assertEquals(6, guards().size());
        s.handle("wait 1");
        s.handle("bob attacks Ash");
        assertEquals(8, guards().size());
    }

    @Test
    void noGuardsWhenTheMindOrThePlayerIsExempt() {
        HiveWorldData data = HiveWorldData.get(s.server().overworld());
        UUID ash = s.mindId("Ash");
        UUID bob = s.player("bob").getUUID();
        // Each exemption is switched on for one hit and off again, so each is tested alone.
        List<Consumer<Boolean>> exemptions = List.of(
                on -> data.setHibernationUntil(ash, on ? 1 : 0),
                on -> data.setMindGirlDormant(ash, on),
                on -> data.setProtectiveBond(ash, bob, on),
                on -> s.player("bob").setGameMode(on ? GameType.SPECTATOR : GameType.SURVIVAL));
        for (Consumer<Boolean> exemption : exemptions) {
            exemption.accept(true);
            s.handle("bob attacks Ash");
            assertEquals(0, guards().size());
            exemption.accept(false);
        }
        // A damage source with no entity has no attacker to punish.
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(s.mindBody("Ash"), new DamageSource(null)));
        assertEquals(0, guards().size());
    }

    @Test
    void aHumanoidMindCallsGuardsOnlyWhenConfigured() {
        HumanoidMindEntity body = SporeAIMod.HUMANOID_MIND.get().create(s.server().overworld());
        HiveConfig.MIND_GIRL_HOSTILE_BELOW_THRESHOLD.set(false);
        // The body is created but not assigned a mind state yet, and with the flag off no guards
        // come.
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(body, new DamageSource(s.player("bob"))));
        assertEquals(0, guards().size());
        HiveConfig.MIND_GIRL_HOSTILE_BELOW_THRESHOLD.set(true);
        // With meta state 4 set, the warning label uses the "#" id form and the suffix checked
        // below.
        HiveWorldData.get(s.server().overworld()).setMetaState(MindIdentityManager.ensureMindId(body), 4);
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(body, new DamageSource(s.player("bob"))));
        assertEquals(2, guards().size());
        assertTrue(s.player("bob").receivedMessages().getLast().contains("[心智#"));
        assertTrue(s.player("bob").receivedMessages().getLast().contains("（休眠中）]"));
    }
}
