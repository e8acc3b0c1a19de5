package com.velnenor.cs.device.io.generic.servicelogic;

import java.lang.reflect.Constructor;

/**
 * Makes a new service logic of one class for each run, through the class's constructor without
 * parameters (which may be package private). Registered per hardware platform and service type
 * by {@link ServiceLogicUtility#addServiceLogic}.
 */
public class DefaultServiceLogicFactory {

    private final Class<? extends GenericESSServiceLogic> aLogicClass;

    /**
     * @param pLogicClass the class of the service logic
     */
    public DefaultServiceLogicFactory(Class<? extends GenericESSServiceLogic> pLogicClass) {
        aLogicClass = pLogicClass;
    }

    /**
     * @return a new service logic
     * @throws ReflectiveOperationException if the class cannot be made
     */
    public GenericESSServiceLogic createServiceLogic() throws ReflectiveOperationException {
        Constructor<? extends GenericESSServiceLogic> vConstructor = aLogicClass.getDeclaredConstructor();
        vConstructor.setAccessible(true);
        return vConstructor.newInstance();
    }

    @Override
    public String toString() {
        return "Factory of " + aLogicClass.getSimpleName();
    }
}
