// Stand-in for the app's backend: the areas the server loads, one line each.
package backend;

class Areas {
    static Area[] all() {
        return new Area[]{
                new FileArea(),
                new UserArea(),
                new DeviceArea(),
                new TraceArea(),
                new RouteArea(),
                new SocialArea(),
                new InsuranceArea(),
                new SystemArea(),
                new PersonalArea(),
                new SquareArea(),
                new LegacyArea(),
        };
    }
}
