package app.handlers;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.JavaAdapter;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.tools.shell.Global;

import app.ui.CardInputDialog;

/**
 * Runs one of two script calls inside a Rhino context; action chooses which cast is applied to the
 * target.
 */
public final class ScriptContextAction implements CardInputDialog.Listener, ContextAction {
    public final int action;
    public final Object target;

    public ScriptContextAction(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final Object run(Context context) {
        switch (this.action) {
            case 1:
                // Target must be a Script here, or the cast throws ClassCastException.
                return JavaAdapter.b((Script) this.target, context);
            default:
                // Every other action expects the target to be a Global.
                return Global.a((Global) this.target, context);
        }
    }
}
