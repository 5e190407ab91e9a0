/*
 * Holds two Compose lambdas that are built once as static fields and shared by all callers: an
 * e-mail icon, and a brand lockup drawn inside an AnimatedVisibility scope. Each lambda is wrapped
 * by composableLambdaInstance with a fixed key. It unboxes the changed flags and forwards them to
 * a static content method. The getters return the same instances on every call, so recomposition
 * sees stable lambda identities.
 */
package com.elderex.client.ui.account;

import androidx.compose.animation.AnimatedVisibilityScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.rounded.EmailKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class ComposableSingletons$SignInScreenKt {

    public static final ComposableSingletons$SignInScreenKt INSTANCE = new ComposableSingletons$SignInScreenKt();

    // Leading e-mail icon of the sign-in form.
    private static Function2<Composer, Integer, Unit> emailIconLambda = (Function2) ComposableLambdaKt.composableLambdaInstance(-72299313, false, new Function2() {
        @Override
        public final Object invoke(Object composer, Object changed) {
            Unit unit = ComposableSingletons$SignInScreenKt.emailIconContent((Composer) composer, ((Integer) changed).intValue());
            return unit;
        }
    });

    // Brand lockup shown inside an AnimatedVisibility block.
    private static Function3<AnimatedVisibilityScope, Composer, Integer, Unit> brandLockupLambda = (Function3) ComposableLambdaKt.composableLambdaInstance(-734699349, false, new Function3() {
        @Override
        public final Object invoke(Object scope, Object composer, Object changed) {
            Unit unit = ComposableSingletons$SignInScreenKt.brandLockupContent((AnimatedVisibilityScope) scope, (Composer) composer, ((Integer) changed).intValue());
            return unit;
        }
    });

    /**
     * Rejects a null scope, then draws SignInBrandLockup with changed flags 0. Unlike
     * emailIconContent it has no skip branch, so it runs its body on every invocation.
     */
    static final Unit brandLockupContent(AnimatedVisibilityScope AnimatedVisibility, Composer composer, int $changed) {
        Intrinsics.checkNotNullParameter(AnimatedVisibility, "$this$AnimatedVisibility");
        ComposerKt.sourceInformation(composer, "C123@5707L19:SignInScreen.kt#uuvzvf");
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-734699349, $changed, -1, "com.elderex.client.ui.account.ComposableSingletons$SignInScreenKt.lambda$-734699349.<anonymous> (SignInScreen.kt:123)");
        }
        SignInScreenKt.SignInBrandLockup(composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return Unit.INSTANCE;
    }

    static final Unit emailIconContent(Composer composer, int $changed) {
        ComposerKt.sourceInformation(composer, "C158@7229L52:SignInScreen.kt#uuvzvf");
        // Runs the body unless the low two bits of $changed equal 2 and the composer decides to
        // skip. For example, $changed = 6 gives 6 & 3 = 2, which makes it a skip candidate.
        if (composer.shouldExecute(($changed & 3) != 2, $changed & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-72299313, $changed, -1, "com.elderex.client.ui.account.ComposableSingletons$SignInScreenKt.lambda$-72299313.<anonymous> (SignInScreen.kt:158)");
            }
            IconKt.Icon_ww6aTOc(EmailKt.getEmail(Icons.Rounded.INSTANCE), null, null, 0L, composer, 48, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Skipping leaves the icon from the previous composition in place.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Exposes the shared e-mail icon lambda; each call returns the same instance.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_72299313$app() {
        return emailIconLambda;
    }

    public final Function3<AnimatedVisibilityScope, Composer, Integer, Unit> getLambda$_734699349$app() {
        return brandLockupLambda;
    }
}
