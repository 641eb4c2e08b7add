// Stand-in for the AMap SDK's map exception: thrown by the offline map manager with a message.
package com.amap.api.maps;

public class AMapException extends Exception {
    private final String errorMessage;

    public AMapException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
