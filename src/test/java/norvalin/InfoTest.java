package norvalin;

import static norvalin.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The help documents and the QMRF handed to the desktop's document viewer.
 */
class InfoTest {

    @BeforeAll
    static void setUp() throws Exception {
        startFx();
    }

    static String uri(Path path) {
        return path.toFile().getAbsoluteFile().toURI().toString();
    }

    @Test
    void linksOpenTheHelpDocumentsAndTheModelsQMRF() throws Exception {
        configure();
        Program program = createProgram();
        assertTrue(program.viewEQ.getHyperlinkQMRF().isDisable());
        selectModel(program, "Boiling_point");
        run(() -> {
            program.viewEQ.getHyperlinkIntro().fire();
            program.viewEQ.getHyperlinkQuickStart().fire();
            program.viewEQ.getHyperlinkHowTo().fire();
            program.viewEQ.getHyperlinkQMRF().fire();
        });
        Path help = BASEDIR.resolve("help");
        assertEquals(List.of(uri(help.resolve("intro.pdf")), uri(help.resolve("quickstart.pdf")), uri(help.resolve("howto.pdf")),
                uri(BASEDIR.resolve("models/Boiling_point.pdf"))), program.documents);
    }

    @Test
    void aMissingDocumentIsReportedAndAModelWithoutQMRFLeavesTheLinkDisabled(@TempDir Path folder) throws Exception {
        Files.copy(BASEDIR.resolve("models/Boiling_point.csv"), folder.resolve("Boiling_point.csv"));
        configure("models_dir=" + folder, "help_dir=" + folder.resolve("help"), "log_filename=" + folder.resolve("norvalin.log"));
        Program program = createProgram();
        selectModel(program, "Boiling_point");
        assertTrue(program.viewEQ.getHyperlinkQMRF().isDisable());
        run(() -> program.viewEQ.getHyperlinkIntro().fire());
        assertTrue(waitForDialog("Cannot open document").getContentText().contains("intro.pdf"));
        assertTrue(readLog().contains("FileNotFoundException"));
        assertTrue(program.documents.isEmpty());
    }
}
