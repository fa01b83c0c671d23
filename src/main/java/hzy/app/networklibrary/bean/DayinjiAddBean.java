/*
 * Holds a printer's machineCode and msign as mutable strings behind plain getters and setters,
 * with no checks on either value.
 */
package hzy.app.networklibrary.bean;

/** A cloud printer's code and key. */
public class DayinjiAddBean {
    private String machineCode;
    private String msign;
    public String getMachineCode() { return machineCode; }
    public void setMachineCode(String machineCode) { this.machineCode = machineCode; }
    public String getMsign() { return msign; }
    public void setMsign(String msign) { this.msign = msign; }
}
