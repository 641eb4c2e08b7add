// Stand-in for the app's backend: one endpoint's work. It may throw Fail to answer a failure.
package backend;

public interface Endpoint {
    Reply handle(Req req) throws Exception;
}
