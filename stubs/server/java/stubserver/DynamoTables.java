/*
 * Tables and items live only in memory and are rebuilt from the seed by load, so nothing survives
 * a restart, unlike DynamoDB; every call runs under this object's lock, one at a time.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the tables of Amazon DynamoDB, as the JSON 1.0 API (DynamoDB_20120810) sees them:
 * hash-key tables held in memory, items in the API's typed form ({"S": "..."}), answering Scan
 * (ScanFilter: EQ, LE, GE on S attributes, all conditions must hold), GetItem (DynamoDBMapper.load)
 * and UpdateItem (AttributeUpdates, as DynamoDBMapper.save sends it with its default UPDATE save
 * behaviour). Scans return every match at once, without LastEvaluatedKey.
 */
class DynamoTables {

    private static final String ERROR_PREFIX = "com.amazonaws.dynamodb.v20120810#";

    /** Thrown for a request the service would refuse; becomes a 400 with the API's error body. */
    static class DynamoException extends Exception {
        private static final long serialVersionUID = 1L;
        final String type;

        DynamoException(String type, String message) {
            super(message);
            this.type = ERROR_PREFIX + type;
        }
    }

    private static class Table {
        final String keyName;
        final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();

        Table(String keyName) {
            this.keyName = keyName;
        }
    }

    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

    /**
     * Loads the "dynamodb" part of the seed: table name -> {"key": name, "items": [{attr: "text"}]}.
     * Seed values are strings and become S attributes.
     */
    synchronized void load(JsonObject seed) {
        this.tables.clear();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            JsonObject tableSeed = entry.getValue().getAsJsonObject();
            Table table = new Table(tableSeed.get("key").getAsString());
            for (JsonElement row : tableSeed.getAsJsonArray("items")) {
                JsonObject item = new JsonObject();
                for (Map.Entry<String, JsonElement> attr : row.getAsJsonObject().entrySet()) {
                    item.add(attr.getKey(), stringValue(attr.getValue().getAsString()));
                }
                table.items.put(keyOf(item.getAsJsonObject(table.keyName)), item);
            }
            this.tables.put(entry.getKey(), table);
        }
    }

    /** Runs one API call, named by the part of X-Amz-Target after the dot. */
    synchronized JsonObject call(String operation, JsonObject request) throws DynamoException {
        if (operation.equals("Scan")) {
            return scan(request);
        } else if (operation.equals("GetItem")) {
            return getItem(request);
        } else if (operation.equals("UpdateItem")) {
            return updateItem(request);
        }
        throw new DynamoException("UnknownOperationException", null);
    }

    private JsonObject scan(JsonObject request) throws DynamoException {
        Table table = table(request);
        JsonObject filter = request.has("ScanFilter") ? request.getAsJsonObject("ScanFilter") : new JsonObject();

        JsonArray found = new JsonArray();
        for (JsonObject item : table.items.values()) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> condition : filter.entrySet()) {
                match = match && matches(item.getAsJsonObject(condition.getKey()), condition.getValue().getAsJsonObject());
            }
            if (match) {
                found.add(item.deepCopy());
            }
        }

        JsonObject response = new JsonObject();
        response.addProperty("Count", found.size());
        response.add("Items", found);
        response.addProperty("ScannedCount", table.items.size());
        return response;
    }

    private JsonObject getItem(JsonObject request) throws DynamoException {
        Table table = table(request);
        // A request without Key, without the table's key attribute or without its S value fails
        // here with a NullPointerException, which StubServer turns into a 500, where DynamoDB
        // answers 400 ValidationException; AttributesToGet is ignored and the whole item comes
        // back.
        JsonObject item = table.items.get(keyOf(request.getAsJsonObject("Key").getAsJsonObject(table.keyName)));
        JsonObject response = new JsonObject();
        if (item != null) {
            response.add("Item", item.deepCopy());
        }
        return response;
    }

    private JsonObject updateItem(JsonObject request) throws DynamoException {
        Table table = table(request);
        JsonObject key = request.getAsJsonObject("Key").getAsJsonObject(table.keyName);
        if (key == null) {
            throw new DynamoException("ValidationException", "The provided key element does not match the schema");
        }
        JsonObject old = table.items.get(keyOf(key));
        JsonObject item = old == null ? new JsonObject() : old.deepCopy();
        item.add(table.keyName, key.deepCopy());

        if (request.has("AttributeUpdates")) {
            for (Map.Entry<String, JsonElement> update : request.getAsJsonObject("AttributeUpdates").entrySet()) {
                JsonObject change = update.getValue().getAsJsonObject();
                String action = change.has("Action") ? change.get("Action").getAsString() : "PUT";
                // DELETE drops the whole attribute even when a Value is given, while DynamoDB then
                // removes only those elements from a set.
                if (action.equals("DELETE")) {
                    item.remove(update.getKey());
                } else if (action.equals("PUT")) {
                    item.add(update.getKey(), change.getAsJsonObject("Value").deepCopy());
                } else {
                    // ADD is refused here, though DynamoDB accepts it for numbers and sets.
                    throw new DynamoException("ValidationException", "Action " + action + " is not supported here");
                }
            }
        }
        table.items.put(keyOf(key), item);

        JsonObject response = new JsonObject();
        // Only ALL_NEW returns anything here; DynamoDB also answers ALL_OLD, UPDATED_OLD and
        // UPDATED_NEW.
        if (request.has("ReturnValues") && request.get("ReturnValues").getAsString().equals("ALL_NEW")) {
            response.add("Attributes", item.deepCopy());
        }
        return response;
    }

    private Table table(JsonObject request) throws DynamoException {
        Table table = request.has("TableName") ? this.tables.get(request.get("TableName").getAsString()) : null;
        if (table == null) {
            throw new DynamoException("ResourceNotFoundException", "Requested resource not found");
        }
        return table;
    }

    /** EQ, LE, GE, comparing S values as text; an item without the attribute does not match. */
    private boolean matches(JsonObject value, JsonObject condition) throws DynamoException {
        String operator = condition.get("ComparisonOperator").getAsString();
        JsonObject wanted = condition.getAsJsonArray("AttributeValueList").get(0).getAsJsonObject();
        if (value == null || !value.has("S") || !wanted.has("S")) {
            return false;
        }
        // compareTo orders by UTF-16 code units, while DynamoDB orders strings by their UTF-8
        // bytes; the two differ only between characters above U+FFFF and those from U+E000 to
        // U+FFFF.
        int cmp = value.get("S").getAsString().compareTo(wanted.get("S").getAsString());
        if (operator.equals("EQ")) {
            return cmp == 0;
        } else if (operator.equals("LE")) {
            return cmp <= 0;
        } else if (operator.equals("GE")) {
            return cmp >= 0;
        }
        throw new DynamoException("ValidationException", "ComparisonOperator " + operator + " is not supported here");
    }

    private static String keyOf(JsonObject value) {
        return value.get("S").getAsString();
    }

    private static JsonObject stringValue(String text) {
        JsonObject value = new JsonObject();
        value.addProperty("S", text);
        return value;
    }

    // ---- for tests (through StubServer) ----

    /** Every item of a table, S attributes as plain text, in scan order. */
    synchronized List<Map<String, String>> items(String tableName) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (JsonObject item : this.tables.get(tableName).items.values()) {
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> attr : item.entrySet()) {
                JsonObject value = attr.getValue().getAsJsonObject();
                row.put(attr.getKey(), value.has("S") ? value.get("S").getAsString() : value.toString());
            }
            list.add(row);
        }
        return list;
    }

    /** Sets (or adds) one S attribute of an existing item; false when there is no such item. */
    synchronized boolean setAttribute(String tableName, String keyValue, String attribute, String text) {
        JsonObject item = this.tables.get(tableName).items.get(keyValue);
        if (item == null) {
            return false;
        }
        item.add(attribute, stringValue(text));
        return true;
    }

    /** Adds or replaces an item given as plain text attributes (S). */
    synchronized void putItem(String tableName, Map<String, String> attributes) {
        Table table = this.tables.get(tableName);
        JsonObject item = new JsonObject();
        for (Map.Entry<String, String> attr : attributes.entrySet()) {
            item.add(attr.getKey(), stringValue(attr.getValue()));
        }
        table.items.put(attributes.get(table.keyName), item);
    }

    synchronized boolean deleteItem(String tableName, String keyValue) {
        return this.tables.get(tableName).items.remove(keyValue) != null;
    }
}
