/*
 * Drives the chat ceasefire flow through StandInServer scripts: "mind X player" binds a mind to a
 * player, "conflict A B" opens a conflict, "player: text" is chat and "wait N" advances ticks.
 * Each test begins with Ash (alice) and Moss (bob) in conflict. The tests cover the two-sided
 * stand-down, choosing the opponent, attention records, the ways a pending stand-down is cleared,
 * and PromptRouter's split between ceasefire, wish and talk.
 */
package com.sx.sporeaimod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import com.sx.sporeaimod.ai.AIActionCapability;
import com.sx.sporeaimod.ai.AIRequestRoute;
import com.sx.sporeaimod.ai.PromptRouteDecision;
import com.sx.sporeaimod.ai.PromptRouter;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class MindRelationChatListenerTest {
    private StandInServer s;

    @BeforeEach
    void boot() throws IOException {
        s = StandInServer.start();
        s.handle("mind Ash alice");
        s.handle("mind Moss bob");
        s.handle("conflict Ash Moss");
    }

    @AfterEach
    void stop() {
        s.close();
        // HiveConfig values are static, and one test turns relations off, so they are reset after
        // close or later tests would run with the feature disabled.
        HiveConfig.ENABLE_MIND_RELATIONS.set(true);
    }

    private String last(String player) {
        List<String> messages = s.player(player).receivedMessages();
        // Gives "" when nothing was sent, so a test can check that a player got no reply.
        return messages.isEmpty() ? "" : messages.getLast();
    }

    private MindRelationState state() {
        // Reads the relation from Moss toward Ash, the pair opened in boot.
        return MultiMindWorldData.get(s.server().overworld()).getRelation(s.mindId("Moss"), s.mindId("Ash")).state();
    }

    @Test
    void bothSidesStandingDownWithinTwoMinutesStartATruce() {
        s.handle("alice: 停手吧");
        assertTrue(last("alice").contains("Ash 已登记停手，但 Moss 也必须在两分钟内同意"));
        // 2400 ticks is 120 seconds at 20 ticks a second, the last tick still inside the
        // two-minute window; the expiry case below uses 2401.
        s.handle("wait 2400");
        s.handle("bob: 停战");
        assertTrue(last("bob").contains("Moss 与 Ash 进入停战期"));
        assertEquals(MindRelationState.TRUCE, state());
    }

    @Test
    void theOpponentMustBeNamedWhenItIsNotClear() {
        // Fern has no conflict, so carol's stand-down finds no opponent.
        s.handle("mind Fern carol");
        s.handle("carol: 停火");
        assertTrue(last("carol").contains("没有能对应"));
        // Ash now has two conflicts, so a bare stand-down is ambiguous until the opponent is named
        // by name or by "#" and short id.
        s.handle("conflict Fern Ash");
        s.handle("alice: 别打了");
        assertTrue(last("alice").contains("不止一场冲突"));
        s.handle("alice: 和 Moss 停手");
        assertTrue(last("alice").contains("但 Moss 也必须"));
        s.handle("alice: #" + MindIdentityManager.shortId(s.mindId("Fern")) + " 停手");
        assertTrue(last("alice").contains("但 Fern 也必须"));
        s.handle("mind Reed dave");
        // Reed exists but has no formal conflict with Ash.
        s.handle("alice: @Reed 停手");
        assertTrue(last("alice").contains("没有处于正式冲突"));
        // An archived opponent is refused, and with the relation feature off every stand-down is
        // refused.
        MultiMindWorldData.get(s.server().overworld()).archive(s.mindId("Fern"));
        s.handle("alice: @Fern 停手");
        assertTrue(last("alice").contains("已归档"));
        HiveConfig.ENABLE_MIND_RELATIONS.set(false);
        s.handle("alice: 停手");
        assertTrue(last("alice").contains("已关闭"));
    }

    @Test
    void chatRecordsAttentionByKind() {
        // A plain @mention records CHAT on the named mind, while a wish phrase or the "!spore"
        // prefix records WISH on alice's own mind Ash even when another mind is mentioned.
        assertAttention("alice: 你好 @Moss", "Moss", MindAttentionTracker.AttentionKind.CHAT);
        assertAttention("alice: 帮我召唤守卫", "Ash", MindAttentionTracker.AttentionKind.WISH);
        assertAttention("alice: !spore 你好 @Moss", "Ash", MindAttentionTracker.AttentionKind.WISH);
        // A ceasefire naming Moss counts as CHAT attention on Ash.
        assertAttention("alice: @Moss 停手", "Ash", MindAttentionTracker.AttentionKind.CHAT);
        // erin has no mind, so nothing is recorded and no reply is sent.
        s.handle("erin: 停手");
        assertNull(MindAttentionTracker.global().latest(s.player("erin").getUUID()));
        assertEquals("", last("erin"));
    }

    private void assertAttention(String line, String mind, MindAttentionTracker.AttentionKind kind) {
        s.handle(line);
        assertEquals(new MindAttentionTracker.Attention(s.mindId(mind), kind, 0),
                MindAttentionTracker.global().latest(s.player("alice").getUUID()));
    }

    @Test
    void aStandDownIsGoneOnceExpiredOrCleared() {
        // Each entry ends alice's pending stand-down a different way: expiry one tick past the
        // window, clearing by player, by mind or by server, or a server-started event.
        List<Consumer<StandInServer>> clears = List.of(
                x -> x.handle("wait 2401"),
                x -> MindRelationChatListener.clearPlayer(x.server(), x.player("alice").getUUID()),
                x -> MindRelationChatListener.clearMind(x.server(), x.mindId("Ash")),
                x -> MindRelationChatListener.clearServer(x.server()),
                x -> NeoForge.EVENT_BUS.post(new ServerStartedEvent(x.server())));
        for (Consumer<StandInServer> clear : clears) {
            s.handle("alice: 停手吧");
            clear.accept(s);
            s.handle("bob: 停战");
            // With alice's stand-down gone, bob's counts as the first side, so the relation stays
            // in CONFLICT.
            assertTrue(last("bob").contains("Moss 已登记停手"));
            assertEquals(MindRelationState.CONFLICT, state());
            // Clears bob's pending stand-down from this round so it cannot complete a truce in the
            // next one.
            MindRelationChatListener.clearServer(s.server());
        }
    }

    @Test
    void routerSeparatesCeasefiresWishesAndTalk() {
        // Matching is on the lower-cased message, so the English "truce" inside Chinese text still
        // gives the single CEASEFIRE capability.
        assertEquals(List.of(AIActionCapability.CEASEFIRE), List.copyOf(route("我们 truce 吧", true).capabilities()));
        // Without an active mind the ceasefire check is skipped, and "停手" is not a request phrase,
        // so the result is CHAT.
        assertEquals(AIRequestRoute.CHAT, route("停手", false).route());
        // The provocation check comes before the request phrases, so "召唤" here does not make it
        // ACTION.
        assertEquals(AIRequestRoute.CHAT, route("有本事召唤灾厄", true).route());
        // The ability-question pattern matches "你能" and then "吗" within 30 characters.
        assertEquals(AIRequestRoute.CHAT, route("你能召唤 spore:sieger 吗", true).route());
        assertEquals(AIRequestRoute.ACTION, route("保护我", true).route());
        assertEquals(AIRequestRoute.CHAT, route("今天天气不错", true).route());
        // An explicit command or an awaited follow-up forces ACTION even with a bland message and
        // no active mind.
        assertEquals(AIRequestRoute.ACTION, PromptRouter.route(new PromptRouter.RouteInput(true, false, false, "嗯", List.of())).route());
        assertEquals(AIRequestRoute.ACTION, PromptRouter.route(new PromptRouter.RouteInput(false, false, true, "嗯", List.of())).route());
    }

    private static PromptRouteDecision route(String message, boolean activeMind) {
        // Fixes explicitCommand and awaitingFollowUp to false, so only the message and the active
        // mind decide.
        return PromptRouter.route(new PromptRouter.RouteInput(false, activeMind, false, message, List.of()));
    }
}
