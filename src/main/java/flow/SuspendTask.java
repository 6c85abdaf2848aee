/*
 * Collects values with behaviour chosen by kind: kinds 0 and 1 pass each value to
 * Preconditions.checkValue, while any other kind ignores the value and calls
 * UiBase.launchActivityWithoutExtras with flowScope and LaunchTarget.instance. Every branch
 * returns Unit.INSTANCE without suspending.
 */
package flow;

import events.LaunchTarget;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import app.ui.shared.UiBase;
import util.Preconditions;

public final class SuspendTask implements FlowCollector<Object> {
    public final int kind;
    public final FlowScope flowScope;


    public SuspendTask(FlowScope flowScope, int kind) {
        this.kind = kind;
        this.flowScope = flowScope;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {

        // Kinds 0 and 1 run identical code; the default covers 2 and any other int.
        switch (kind) {
            case 0: {
                Preconditions.checkValue(value);
                return Unit.INSTANCE;
            }

            case 1: {
                Preconditions.checkValue(value);
                return Unit.INSTANCE;
            }

            default: {
                UiBase.launchActivityWithoutExtras(flowScope, LaunchTarget.instance);
                return Unit.INSTANCE;
            }
        }
    }
}
