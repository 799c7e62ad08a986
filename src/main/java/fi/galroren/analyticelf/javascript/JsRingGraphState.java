package fi.galroren.analyticelf.javascript;

import com.vaadin.shared.ui.JavaScriptComponentState;

import elemental.json.JsonArray;

/**
 * Shared state for the ring graph.
 */
public class JsRingGraphState extends JavaScriptComponentState {
    /**
     * Public fields are what the framework serializes to the JavaScript side.
     */
    public Integer[] visitData;
    public JsonArray actionData;
}
