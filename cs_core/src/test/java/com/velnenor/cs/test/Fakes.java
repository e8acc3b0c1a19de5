package com.velnenor.cs.test;

import java.lang.reflect.Proxy;
import java.util.Map;

/** Stand-ins for interfaces in tests: each method answers by its name (null if not given). */
public final class Fakes {

    /** An answer computed from the call's arguments. */
    public interface Answer {
        /** @return the result */
        Object answer(Object[] pArgs) throws Throwable;
    }

    private Fakes() {
    }

    /** @return a stand-in answering with the value or {@link Answer} given for a method's name */
    public static <T> T of(Class<T> pType, Map<String, Object> pAnswers) {
        return pType.cast(Proxy.newProxyInstance(Fakes.class.getClassLoader(), new Class<?>[] {pType},
            (pProxy, pMethod, pArgs) -> {
                Object vAnswer = pAnswers.get(pMethod.getName());
                return vAnswer instanceof Answer vCall ? vCall.answer(pArgs) : vAnswer;
            }));
    }
}
