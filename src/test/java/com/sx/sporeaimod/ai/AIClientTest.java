/*
 * Runs AIClient end to end against the chat-completions endpoint exposed by s.llm(), which records
 * each request's path and body. The tests cover the prompt and body shape, relation facts, the
 * provocation guard, the disabled and failing cases, per-mind routing overrides and
 * CalamityResponseReconciliationRules.reconcile. The routing registry is a process-wide singleton,
 * so teardown removes Ash's entries and reinstalls the registry policies for the next test.
 */
package com.sx.sporeaimod.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sx.sporeaimod.HiveConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.ChatCompletionsStandIn;
import standin.StandInServer;

class AIClientTest {
    private StandInServer s;

    @BeforeEach
    void boot() throws IOException {
        s = StandInServer.start();
        s.handle("mind Ash alice");
    }

    @AfterEach
    void stop() {
        s.close();
        HiveConfig.ENABLE_AI.set(true);
        // Null removes the entry, as setProviderTarget and setRequestProfile define.
        AIClient.routingRegistry().setProviderTarget(s.mindId("Ash"), null);
        AIClient.routingRegistry().setRequestProfile(s.mindId("Ash"), null);
        AIClient.restoreRoutingRegistryPolicies();
    }

    private JsonObject ask(String text) {
        return JsonParser.parseString(s.ask("alice", text)).getAsJsonObject();
    }

    private ChatCompletionsStandIn.Received lastRequest() {
        return s.llm().received().getLast();
    }

    @Test
    void askSendsTheMindsPromptAndReturnsTheReply() {
        JsonObject reply = ask("请召唤 spore:sieger 帮我守家");
        assertEquals("spore:sieger", reply.get("unit").getAsString());
        assertEquals("SUMMON", reply.get("action").getAsString());
        assertTrue(reply.get("response").getAsString().contains("请召唤 spore:sieger 帮我守家"));
        JsonObject body = lastRequest().body();
        // With no override the request goes to the configured path with the default 768
        // max_tokens, and the system message is exactly the rendered stable prompt.
        assertEquals("/v1/chat/completions", lastRequest().path());
        assertEquals("stand-in", body.get("model").getAsString());
        assertEquals(768, body.get("max_tokens").getAsInt());
        assertEquals(AIStableSystemPrompt.render(), body.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    void aTruceIsAFactInThePrompt() {
        s.handle("mind Moss bob");
        s.handle("conflict Ash Moss");
        s.handle("alice: 停手吧");
        s.handle("bob: 停战");
        ask("你好");
        // A truce made in chat shows up as a fact in the next user message.
        assertTrue(lastRequest().userMessage().contains("【当前多心智关系事实】\n- 与 Moss：停战期"));
    }

    @Test
    void provocationsComeBackAsTaunts() {
        JsonObject reply = ask("有本事召唤 spore:sieger 来打我");
        // End to end, a provocation empties the unit and forces TAUNT.
        assertEquals("", reply.get("unit").getAsString());
        assertEquals("TAUNT", reply.get("action").getAsString());
        String guarded = WishIntentGuard.augmentPrompt("你能召唤 spore:sieger 吗");
        // OBSERVE is kept, boolean wish fields become false and string ones "", and Gson keeps the
        // field order.
        assertEquals("{\"action\":\"OBSERVE\",\"unit\":\"\",\"wish_guard\":false,\"wish_target\":\"\"}", WishIntentGuard.sanitize(guarded,
                "{\"action\":\"OBSERVE\",\"unit\":\"spore:sieger\",\"wish_guard\":true,\"wish_target\":\"bob\"}"));
        // A non-JSON reply comes back as it is, and null gives "".
        assertEquals("哼", WishIntentGuard.sanitize(guarded, "哼"));
        assertEquals("", WishIntentGuard.sanitize(guarded, null));
        assertEquals("保护我", WishIntentGuard.augmentPrompt("保护我"));
        // A non-provoking prompt gets no note, so sanitize leaves the reply untouched.
        assertEquals("{\"unit\":\"spore:sieger\"}", WishIntentGuard.sanitize("保护我", "{\"unit\":\"spore:sieger\"}"));
    }

    @Test
    void nothingIsSentWhenDisabledAndAFailureGivesEmpty() {
        HiveConfig.ENABLE_AI.set(false);
        assertEquals("", s.ask("alice", "你好"));
        // While AI is disabled no request reaches the endpoint.
        assertTrue(s.llm().received().isEmpty());
        HiveConfig.ENABLE_AI.set(true);
        // Port 1 refuses connections, so every attempt fails and the answer is "".
        HiveConfig.API_URL.set("http://127.0.0.1:1/v1/chat/completions");
        assertEquals("", s.ask("alice", "你好"));
    }

    @Test
    void aMindsOverridePicksProviderAndOptionsUntilRestored() {
        UUID ash = s.mindId("Ash");
        String base = s.llm().baseUrl() + "/api/v3";
        AIClient.routingRegistry().setProviderTarget(ash, new AIProviderTarget("CUSTOM", base, "", ""));
        // An override naming the provider CUSTOM with an empty model gets an empty answer.
        assertEquals("", s.ask("alice", "你好"));
        AIClient.routingRegistry().setProviderTarget(ash, new AIProviderTarget("VOLCENGINE", base, "", "doubao"));
        // The CHAT profile's 99 shows up as max_tokens, and the catalog is left out of the user
        // message.
        AIClient.routingRegistry().setRequestProfile(ash, new AIRequestOptions(AIRequestRoute.CHAT, 99, 0, 0, 0));
        ask("召唤 spore:sieger");
        // The Volcengine target adds /chat/completions to the /api/v3 base.
        assertEquals("/api/v3/chat/completions", lastRequest().path());
        assertEquals("doubao", lastRequest().body().get("model").getAsString());
        assertEquals(99, lastRequest().body().get("max_tokens").getAsInt());
        assertFalse(lastRequest().userMessage().contains("spore:sieger｜"));

        // Policies that answer null make AIClient fall back to the configured defaults while the
        // registry entries remain; restoring the policies reads them again.
        AIClient.installMindProviderPolicy(mindId -> null);
        AIClient.installMindRequestProfilePolicy(mindId -> null);
        ask("召唤 spore:sieger");
        assertEquals("/v1/chat/completions", lastRequest().path());
        assertTrue(lastRequest().userMessage().contains("spore:sieger｜"));
        AIClient.restoreRoutingRegistryPolicies();
        ask("召唤 spore:sieger");
        assertEquals("/api/v3/chat/completions", lastRequest().path());
    }

    @Test
    void reconcileMakesTheReplyAgreeWithTheSummon() {
        // On success, text that says the summon failed is replaced by an arrival line for the
        // unit.
        assertEquals("Sieger已经成功抵达。", CalamityResponseReconciliationRules.reconcile("没能降临……", "Sieger", true));
        // On failure with a blank unit name, the generic failure line replaces the text.
        assertEquals("这次没能召唤出灾厄，实际召唤没有成功。", CalamityResponseReconciliationRules.reconcile("搞定！", " ", false));
        // Text that already agrees is only trimmed.
        assertEquals("召唤成功。", CalamityResponseReconciliationRules.reconcile(" 召唤成功。 ", "Sieger", true));
        // On failure the failure line, naming the unit, is appended to the original text after a
        // space.
        assertEquals("哼。 这次没能召唤出Sieger，实际召唤没有成功。", CalamityResponseReconciliationRules.reconcile("哼。", "Sieger", false));
        assertEquals("Sieger已经成功抵达。", CalamityResponseReconciliationRules.reconcile(null, "Sieger", true));
    }
}
