/*
 * Supplies HSFZ connections for one fixed IP address string and port. The constructor stores both
 * values and the shared HsfzJavaFactory instance, and each openHSFZ call passes them, with a null
 * third argument, to that factory's createHSFZ.
 */
package com.torvatec.fat.transmitter.ui;

import com.torvatec.fat.hsfz.IHSFZ;
import com.torvatec.fat.hsfz.IHSFZFactory;
import com.torvatec.fat.hsfz.IHSFZProvider;
import com.torvatec.fat.hsfzjava.hsfzimpl.HsfzJavaFactory;

/**
 * IHSFZProvider, der eine Verbindung zu IpAddress und Port aufbaut
 */
public class IpPortHSFZProvider implements IHSFZProvider {

    private String ipAddressString;
    private int port;
    private IHSFZFactory fac;

    public IpPortHSFZProvider(String ipAddressString, int port) {
        fac = HsfzJavaFactory.INSTANCE;
        this.ipAddressString = ipAddressString;
        this.port = port;
    }

    @Override
    public IHSFZ openHSFZ() {
        return fac.createHSFZ(ipAddressString, port, null);
    }
}
