/*
 * Holds one named telegram, a spec string and its description, in a "spec;desc" text form that
 * parse reads and toString writes.
 */
package com.torvatec.fat.transmitter;

public class KnownTelegram {

    private String spec;
    private String desc;


    private KnownTelegram( String spec, String desc ) {
        this.spec = spec;
        this.desc = desc; }

    public String getSpec() {
        return spec; }

    public String getDescription() {
        return desc; }

    public String toString() {
        return spec + ";" + desc; }

    /**
     * Tokens after the second are dropped, and a line with no ';' throws
     * ArrayIndexOutOfBoundsException.
     */
    static KnownTelegram parse( String line ) {
        String[] tokens = line.split(";");
        return new KnownTelegram(tokens[0], tokens[1]); } }
