/*
 * Plain holder for one flight's fields, each a string that starts empty instead of null.
 */
package com.midelia.czxapp.entities.flight;

public class Flight {
    public String AORD = "";
    public String FLNO = "";
    public String OAPN = "";
    public String DAPN = "";
    public String STOD = "";
    public String ETAU = "";
    public String LNDU = "";

    public String REMC = "";
    public String STAT = "";
    public String STATName = "";
}
