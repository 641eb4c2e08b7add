// Stand-in for the app's backend: the insurance, claim and shop endpoints (/app/policy, /app/claim, shops).
package backend;

public class InsuranceArea implements Area {
    @Override
    public void register(Router router, Store store) {
    }
}
