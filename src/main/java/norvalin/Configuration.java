/*
 * Holds the application's settings (directories and file names for models, help documents, PaDEL
 * and the log, plus a licence-accepted flag) in static fields that start at built-in defaults.
 * loadConfiguration replaces them with values from the properties file "jqsarinschem.cfg", falling
 * back key by key to the defaults, and writes a fresh file when reading fails. saveConfiguration
 * writes every setting back under its key. Getters called before loadConfiguration return the
 * defaults, and agreeLicence changes only memory until saveConfiguration runs.
 */
package norvalin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javafx.scene.control.Alert;

/**
 * All members are static, so every caller shares one set of values for the whole process.
 */
public class Configuration {

    private static final String propModelsDir = "models_dir";
    private static final String defaultModelsDir = "models";

    /**
     * Each setting is a key constant, a default constant and a current value that starts at the
     * default, so its getter never returns null even if no file was ever read.
     */
    private static String modelsDir = defaultModelsDir;

    private static final String propHelpDir = "help_dir";
    private static final String defaultHelpDir = "help";

    private static String helpDir = defaultHelpDir;

    private static final String propQuickStartFilename = "quickstart_filename";
    private static final String defaultQuickStartFilename = "quickstart.pdf";

    private static String quickStartFilename = defaultQuickStartFilename;

    private static final String propIntroFilename = "intro_filename";
    private static final String defaultIntroFilename = "intro.pdf";

    private static String introFilename = defaultIntroFilename;
    
    private static final String propHelpFilename = "manual_filename";
    private static final String defaultHelpFilename = "manual.pdf";

    private static String helpFilename = defaultHelpFilename;
    
    private static final String propHowToFilename = "howto_filename";
    private static final String defaultHowToFilename = "howto.pdf";

    private static String howToFilename = defaultHowToFilename;

    private static final String propPaDELDir = "padel_dir";
    private static final String defaultPaDELDir = "PaDEL";

    private static String paDELDir = defaultPaDELDir;

    private static final String propPaDELConfigSetDir = "padel_set_dir";
    private static final String defaultPaDELConfigSetDir = "pad-set";

    private static String paDELConfigSetDir = defaultPaDELConfigSetDir;

    private static final String propLogFilename = "log_filename";
    private static final String defaultLogFilename = "norvalin.log";

    private static String logFilename = defaultLogFilename;

    // licence agreement
    private static final String propIsLicenceAgreeded = "is_licence_agreeded";
    /**
     * The flag is kept as text, as it appears in the file, and is only turned into a boolean by
     * isLicenceAgreeded.
     */
    private static final String defaultIsLicenceAgreeded = "false";

    /**
     * Starts as "false", so the licence counts as not agreed until a file says otherwise or
     * agreeLicence runs.
     */
    private static String isLicenceAgreeded = defaultIsLicenceAgreeded;

    /**
     * Load configuration from file 'jqsarinschem.cfg'
     */
    public static void loadConfiguration() {
        // The name is relative, so the file is looked up in the process's working directory;
        // saveConfiguration uses the same name, so a failed load here recreates the file there.
        try (InputStream input = new FileInputStream("jqsarinschem.cfg")) {

            Properties prop = new Properties();

            // load properties file
            prop.load(input);

            // getProperty returns the default when the key is absent, so a file holding only
            // "models_dir=m2" sets the models directory to m2 and resets the other nine settings
            // to their defaults, discarding any earlier in-memory values.
            modelsDir = prop.getProperty(Configuration.propModelsDir, 
                    Configuration.defaultModelsDir);

            helpDir = prop.getProperty(Configuration.propHelpDir, 
                    Configuration.defaultHelpDir);

            quickStartFilename = prop.getProperty(Configuration.propQuickStartFilename,
                    Configuration.defaultQuickStartFilename);

            introFilename = prop.getProperty(Configuration.propIntroFilename,
                    Configuration.defaultIntroFilename);      

            helpFilename = prop.getProperty(Configuration.propHelpFilename,
                    Configuration.defaultHelpFilename);   
            
            howToFilename = prop.getProperty(Configuration.propHowToFilename,
                    Configuration.defaultHowToFilename);  
            
            paDELDir = prop.getProperty(Configuration.propPaDELDir,
                    Configuration.defaultPaDELDir);
            
            paDELConfigSetDir = prop.getProperty(Configuration.propPaDELConfigSetDir,
                    Configuration.defaultPaDELConfigSetDir);

            logFilename = prop.getProperty(Configuration.propLogFilename,
                    Configuration.defaultLogFilename);

            // A file edited to "is_licence_agreeded=yes" loads fine but is read as not agreed,
            // since only "true" in any letter case counts.
            isLicenceAgreeded = prop.getProperty(Configuration.propIsLicenceAgreeded,
                    Configuration.defaultIsLicenceAgreeded);

        } catch (Exception ex) {
            // save default configuration (e.g. if file does not exist)
            saveConfiguration();
        }
    }

    /**
     * Save configuration to file
     */
    public static void saveConfiguration() {
        // Opening the stream truncates the file first, and the new Properties holds only the ten
        // known keys, so any other keys the file had are dropped.
        try (OutputStream output = new FileOutputStream("jqsarinschem.cfg")) {

            // Values are taken from the current static fields, so whatever loadConfiguration or
            // agreeLicence set is what gets written.
            Properties prop = new Properties();

            prop.setProperty(Configuration.propModelsDir, 
                    Configuration.modelsDir);
            
            prop.setProperty(Configuration.propHelpDir, 
                    Configuration.helpDir);
            
            prop.setProperty(Configuration.propQuickStartFilename, 
                    Configuration.quickStartFilename);
            
            prop.setProperty(Configuration.propIntroFilename, 
                    Configuration.introFilename);  
            
            prop.setProperty(Configuration.propHelpFilename, 
                    Configuration.helpFilename);
            
            prop.setProperty(Configuration.propHowToFilename, 
                    Configuration.howToFilename);            
            
            prop.setProperty(Configuration.propPaDELDir, 
                    Configuration.paDELDir);
            
            prop.setProperty(Configuration.propPaDELConfigSetDir, 
                    Configuration.paDELConfigSetDir);
            
            prop.setProperty(Configuration.propLogFilename, 
                    Configuration.logFilename);
            
            prop.setProperty(Configuration.propIsLicenceAgreeded, 
                    Configuration.isLicenceAgreeded);

            // store properties into file
            prop.store(output, "QSARINS-Chem IVBP - configuration file");    
   
        } catch (Exception ex) {
            // On failure the in-memory values stay as they were, so the program keeps running with
            // them; only the file is left unwritten or partly written.
            Tool.ShowAlertLog.log(Alert.AlertType.ERROR, 
                    ex, 
                    "Cannot save configuration", 
                    ex.toString());
        }        
    }
    
    /**
     * Get models directory
     * @return 
     */
    public static String getModelsDir() {
        return modelsDir;
    }

    /**
     * Get PaDEL directory
     * @return 
     */
    public static String getPaDELDir() {
        return paDELDir;
    }

    /**
     * Get PaDEL configuration sets directory
     * @return 
     */
    public static String getPaDELConfigDescriptorDir() {
        return paDELConfigSetDir;
    }

    /**
     * Get log filename
     * @return 
     */
    public static String getLogFileName() {
        return logFilename;
    }

    /**
     * Get licence information (stored as static member)
     * @return 
     */
    public static boolean isLicenceAgreeded() {
        // Case-insensitive: "True" gives true, while "yes" or "1" give false.
        return isLicenceAgreeded.equalsIgnoreCase("true");
    }

    /**
     * Set that licence has been agreeded
     */
    public static void agreeLicence() {
        // Nothing is written here; the acceptance survives a restart only if saveConfiguration is
        // called afterwards.
        isLicenceAgreeded = "true";
    }
    
    /**
     * Get help directory
     * @return 
     */
    public static String getHelpDir() {
        // The help file names below are returned as stored and not combined with this directory
        // here, so callers must join the two themselves.
        return helpDir;
    }   

    /**
     * Get quick start filename (use PDF format)
     * @return 
     */
    public static String getQuickStartFilename() {
        return quickStartFilename;
    }

    /**
     * Get introduction filename (use PDF format)
     * @return 
     */
    public static String getIntroFilename() {
        return introFilename;
    }

    /**
     * Get help filename (use PDF format)
     * @return 
     */
    public static String getHelpFilename() {
        return helpFilename;
    }
    
    /**
     * Get howTo filename (use PDF format)
     * @return 
     */
    public static String getHowToFilename() {
        return howToFilename;
    }
}
