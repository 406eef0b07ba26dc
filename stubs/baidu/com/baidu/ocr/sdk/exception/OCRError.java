// Stand-in for Baidu's OCR SDK (no registry serves it): an OCR failure.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
