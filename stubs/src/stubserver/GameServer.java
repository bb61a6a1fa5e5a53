/*
 * PUBG game server stand-in: answers the player lookup from the made-up players in
 * stubs/data/players.json. An id that is not listed, or listed for the other region, is valid: false.
 */
package stubserver;

import static stubserver.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

final class GameServer {
    private final JSONArray players = StubServer.resource("/players.json").optJSONArray("players");

    /** The player's name in that region, or null. */
    String playerName(String playerId, String region) {
        for (int i = 0; i < players.length(); i++) {
            JSONObject p = players.optJSONObject(i);
            if (p != null && p.optString("playerId").equals(playerId) && p.optString("region").equals(region)) return p.optString("playerName");
        }
        return null;
    }

    /** POST /api/pubg/player {playerId, region} → {valid, playerId, region, playerName}. */
    JSONObject lookup(JSONObject body) throws StubServer.Fail {
        String playerId = body.optString("playerId", "").trim(), region = body.optString("region", "");
        if (!playerId.matches("\\d{5,20}")) throw new StubServer.Fail(400, "INVALID_PLAYER_ID");
        if (!Pricing.REGIONS.contains(region)) throw new StubServer.Fail(400, "INVALID_REGION");
        String name = playerName(playerId, region);
        return obj("valid", name != null, "playerId", playerId, "region", region, "playerName", name == null ? "" : name);
    }
}
