/*
 * prepare() is the only entry point. It settles the route, replaces each zero option with its
 * default, and then queries the caller's CatalogLookup, so this class depends on no catalog
 * itself.
 */
package com.sx.sporeaimod.ai;

/** Fills the default options and appends the unit catalog that the route calls for. */
public final class AIRequestPreparation {
    /**
     * Package-private, so other classes in this package can read it.
     */
    static final int DEFAULT_MAX_TOKENS = 768;
    private static final int DEFAULT_ACTION_CATALOG_LIMIT = 12;
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;
    private static final int DEFAULT_RETRIES = 1;

    private AIRequestPreparation() {
    }

    @FunctionalInterface
    public interface CatalogLookup {
        CatalogResult lookup(String query, int limit);
    }

    public record CatalogResult(String text, int count) {
    }

    public record Prepared(String prompt, AIRequestOptions options) {
    }

    public static Prepared prepare(String prompt, AIRequestOptions options, CatalogLookup lookup) {
        AIRequestRoute route = options.route() == null ? AIRequestRoute.ACTION : options.route();
        // Talk needs no units; a deed may need to name one.
        int defaultCatalogLimit = route == AIRequestRoute.ACTION ? DEFAULT_ACTION_CATALOG_LIMIT : 0;
        // Only an exact 0 is replaced, so a negative value passes through. Example: CHAT with
        // catalogLimit 0 keeps 0 and skips the lookup, while CHAT with 5 still gets up to 5 units.
        AIRequestOptions filled = new AIRequestOptions(route,
                orDefault(options.maxTokens(), DEFAULT_MAX_TOKENS),
                orDefault(options.catalogLimit(), defaultCatalogLimit),
                orDefault(options.timeoutSeconds(), DEFAULT_TIMEOUT_SECONDS),
                orDefault(options.retries(), DEFAULT_RETRIES));
        String text = prompt == null ? "" : prompt;
        if (filled.catalogLimit() > 0) {
            CatalogResult catalog = lookup.lookup(text, filled.catalogLimit());
            // A lookup that finds nothing leaves the prompt unchanged, with no heading added.
            if (catalog.count() > 0) {
                text = text + "\n\n【可召唤的孢子单位目录】\n" + catalog.text();
            }
        }
        return new Prepared(text, filled);
    }

    private static int orDefault(int value, int fallback) {
        return value == 0 ? fallback : value;
    }
}
