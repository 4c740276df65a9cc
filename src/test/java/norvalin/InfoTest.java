/*
 * Builds a desktop configuration under xdg/ whose default application/pdf handler is a shell
 * script that appends its argument to documents.txt. The tests then check which paths the
 * program's help and QMRF links hand to it. documents polls that file, so a test waits for the
 * next line rather than sleeping a fixed time. One test deletes a model's QMRF and the help folder
 * and restores the working directory in finally. The About test only opens and closes its dialog.
 */
package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The About dialog, and the help documents and the QMRF handed to the desktop's document viewer:
 * here a PDF viewer that writes down what it is given (the surefire settings point XDG_DATA_HOME
 * and XDG_CONFIG_HOME at xdg/).
 */
class InfoTest {

    /**
     * Absolute, so the script appends to the same file whatever directory it is launched from.
     */
    static final Path DOCUMENTS = Paths.get("xdg", "documents.txt").toAbsolutePath();
    static NorvaLin program;

    @BeforeAll
    static void setUp() throws Exception {
        prepareWorkingDirectory();
        // Deleting xdg first drops any documents.txt from an earlier run, so counts start at zero.
        deleteFolder(Paths.get("xdg"));
        Path viewer = Files.createDirectories(Paths.get("xdg", "applications")).resolve("pdf-viewer.sh").toAbsolutePath();
        // One line per document: the script echoes its first argument.
        Files.writeString(viewer, "#!/bin/sh\necho \"$1\" >> " + DOCUMENTS + "\n");
        // The desktop entry's Exec line can only run the script if it is executable.
        Files.setPosixFilePermissions(viewer, PosixFilePermissions.fromString("rwxr-xr-x"));
        // The %u field code passes the document's location as the script's first argument.
        Files.writeString(Paths.get("xdg", "applications", "pdf-viewer.desktop"),
                "[Desktop Entry]\nType=Application\nName=PDF viewer\nMimeType=application/pdf;\nExec=" + viewer + " %u\n");
        // Makes the entry above the default handler for PDF files.
        Files.writeString(Paths.get("xdg", "mimeapps.list"), "[Default Applications]\napplication/pdf=pdf-viewer.desktop\n");
        // The program is started only after the handler configuration exists.
        program = startProgram();
    }

    // the documents the viewer was given, once there are that many
    static List<String> documents(int count) throws Exception {
        List<String> documents = List.of();
        // Polls up to 100 times, 100 ms apart (about 10 s), and stops as soon as at least count
        // lines exist. On timeout it returns what it has, so callers check the size. With count 0
        // it returns after the first read.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            documents = Files.exists(DOCUMENTS) ? Files.readAllLines(DOCUMENTS) : List.of();
            if (documents.size() >= count)
                break;
        }
        return documents;
    }

    @Test
    void linksOpenTheHelpDocumentsAndTheModelsQMRF() throws Exception {
        // Before any model is selected, the QMRF link is disabled.
        assertTrue(program.viewEQ.getHyperlinkQMRF().isDisable());
        selectModel(program, "Boiling_point");
        List<Hyperlink> links = List.of(program.viewEQ.getHyperlinkIntro(), program.viewEQ.getHyperlinkQuickStart(),
                program.viewEQ.getHyperlinkHowTo(), program.viewEQ.getHyperlinkQMRF());
        List<String> names = List.of("/help/intro.pdf", "/help/quickstart.pdf", "/help/howto.pdf", "/models/Boiling_point.pdf");
        for (int i = 0; i < links.size(); i++) {
            run(links.get(i)::fire);
            List<String> documents = documents(i + 1);
            // Each click must add exactly one line, the i-th, ending in its expected path.
            // Checking the size also catches a link that opens two documents.
            assertTrue(documents.size() == i + 1 && documents.get(i).endsWith(names.get(i)), names.get(i) + " in " + documents);
        }
    }

    @Test
    void aMissingDocumentIsReportedAndAModelWithoutQMRFLeavesTheLinkDisabled() throws Exception {
        try {
            // The QMRF is deleted before the model is selected, so the link is disabled for this
            // model.
            Files.delete(Paths.get("models", "Aqueous_solubility.pdf"));
            selectModel(program, "Aqueous_solubility");
            assertTrue(program.viewEQ.getHyperlinkQMRF().isDisable());
            deleteFolder(Paths.get("help"));
            // documents(0) returns the current count without waiting.
            int opened = documents(0).size();
            run(() -> program.viewEQ.getHyperlinkIntro().fire());
            assertTrue(waitForDialog("Cannot open document").getContentText().contains("intro.pdf"));
            assertTrue(readLog().contains("FileNotFoundException"));
            // The failed link handed nothing to the viewer.
            assertEquals(opened, documents(0).size());
        } finally {
            // Restores the deleted models file and help folder for the other tests.
            prepareWorkingDirectory();
        }
    }

    @Test
    void aboutOpensItsDialogAndCloseClosesIt() throws Exception {
        // Fired with runLater, without waiting, so the test thread stays free to find and press
        // the dialog.
        javafx.application.Platform.runLater(() -> program.viewEQ.getHyperlinkAbout().fire());
        // The About dialog is recognised by its Close button.
        DialogPane about = waitForDialog(pane -> pane.getButtonTypes().stream().anyMatch(type -> type.getText().equals("Close")));
        Window window = fx(() -> about.getScene().getWindow());
        press(about, ButtonBar.ButtonData.OK_DONE);
        assertFalse(fx(window::isShowing));
    }
}
