// Stand-in for the card reader's capture screen control.
package com.peltero.ocr.ui;

public interface OcrControl {
    void showLoading();

    void close();
}
