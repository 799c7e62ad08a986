package fi.galroren.analyticelf.javascript;

import com.vaadin.annotations.JavaScript;
import com.vaadin.ui.AbstractJavaScriptComponent;

/**
 * Server side stub for TheOneRing. This class is just a wrapper around the
 * state for TheOneRing.
 */
@JavaScript({
"theOneRing.js"
})
public class JsRingGraph extends AbstractJavaScriptComponent {

    // The cast holds because the framework creates the state from this return type.
    @Override
    public JsRingGraphState getState() {
        return (JsRingGraphState) super.getState();
    }

}
