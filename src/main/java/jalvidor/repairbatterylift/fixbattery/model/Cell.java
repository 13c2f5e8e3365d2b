/*
 * Holds the four display flags of one grid cell. Each setter changes one flag and never clears the
 * others, so a cell can hold several flags at once, and CellAdapter decides which one shows.
 */
package jalvidor.repairbatterylift.fixbattery.model;

public class Cell {
    private boolean checking = false;
    private boolean low = false;
    private boolean inactive = false;
    private boolean healthy = false;

    public Cell(boolean checking, boolean low, boolean inactive, boolean healthy) {
        this.checking = checking;
        this.low = low;
        this.inactive = inactive;
        this.healthy = healthy;
    }

    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    public boolean isLow() {
        return low;
    }

    public void setLow(boolean low) {
        this.low = low;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    public boolean isHealthy() {
        return healthy;
    }

    public void setHealthy(boolean healthy) {
        this.healthy = healthy;
    }

    /**
     * True only when all four flags are false, which is the state of a fresh cell or one after
     * reset.
     */
    public boolean isNotTest(){
        if(checking ==false && low == false && inactive ==false && healthy ==false){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Called by the rescan pass to return a cell to the untested state before it is walked again.
     */
    public void reset(){
        healthy =false;inactive =false;low =false;checking = false;
    }
}
