/**
 * Holds one script step: its message, two category numbers, a total trial count and the number of
 * correct trials required, all set once by the constructor.
 */
class ScptItm {
    String message;
    int categoryA;
    int categoryB;
    int nTotalTrials;
    int nCorrectTrialsRequired;
    ScptItm(String message,int categoryA,int categoryB,int nTotalTrials,int nCorrectTrialsRequired) {
        this.message=message;
        this.categoryA=categoryA;
        this.categoryB=categoryB;
        this.nTotalTrials=nTotalTrials;
        this.nCorrectTrialsRequired=nCorrectTrialsRequired;
    }
}
