import config.loaders.ConfigLoader;
import config.loaders.LoaderBCC400Marino;

import core.classifyng.IClassifier;
import core.classifyng.IClassifyingResult;
import core.comparing.IComparer;
import core.comparing.IComparingResult;
import core.comparing.weights.IWeightsEstimator;
import core.indexing.IIndexer;
import core.indexing.IIndexingResult;
import core.preprocessing.IPreprocesser;
import core.preprocessing.IPreprocessingResult;
import core.verifying.EVerifiedStatus;
import core.verifying.GoldenStandard;
import core.verifying.IVerifier;
import core.verifying.IVerifyingResult;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.components.IWeights;
import model.pairs.VerifiedPair;

import utils.ObjectUtils;
import utils.math.IVector;

/**
 * Runs the whole linkage pipeline in a fixed order, where each stage consumes the previous stage's
 * result, and prints the elapsed time of every stage.
 */
public class Main 
{
    private ConfigLoader config;
    
    //Module
    private IPreprocesser preprocesser;
    private IWeightsEstimator weightsEstimator;
    private IIndexer indexer;
    private IComparer comparer;
    private IClassifier classifier;
    private IVerifier verifier;
    
    private GoldenStandard goldenStandard;
    
    public void start(){
        long A, B;
        System.out.println(ObjectUtils.millisToTime(System.currentTimeMillis()));
        
        System.out.print("Lettura delle configurazioni... ");
        A = System.currentTimeMillis();
        config = new LoaderBCC400Marino();
        
        preprocesser = config.preprocesser();
        weightsEstimator = config.weightEstimator();
        indexer = config.indexer();
        comparer = config.comparer();
        verifier = config.verifier();
        
        B = System.currentTimeMillis();
        System.out.println("("+ObjectUtils.millisToTime(B-A)+")");
        
        System.out.print("Avvio della fase di Data-Preprocessing... ");
        A = System.currentTimeMillis();
        IPreprocessingResult preprocessingResult = preprocesser.preprocess(config);
        B = System.currentTimeMillis();
        System.out.println("("+ObjectUtils.millisToTime(B-A)+") "+ObjectUtils.recordPerSecond(config, preprocessingResult, B-A));
        
        // A null estimator means the configured weights are kept. They are still passed back
        // through setWeights, so both branches leave weights stored before the classifier is
        // built.
        if (weightsEstimator != null){
            System.out.print("Stimo i pesi per i vari fields... ");
            A = System.currentTimeMillis();
            IWeights weights = weightsEstimator.estimate(preprocessingResult);
            config.setWeights(weights);
            B = System.currentTimeMillis();
            System.out.println("("+ObjectUtils.millisToTime(B-A)+")");
        }
        else {
            config.setWeights(config.getWeights());
        }
        // The classifier is obtained only after the weights are stored in the config, so anything
        // config.classifier() reads sees the final weights.
        classifier = config.classifier();
        
        System.out.print("Avvio della fase di Indexing... ");
        A = System.currentTimeMillis();
        IIndexingResult indexingResult = indexer.index(preprocessingResult);
        B = System.currentTimeMillis();
        System.out.println("("+ObjectUtils.millisToTime(B-A)+")");
        
        System.out.print("Avvio della fase di Comparing... ");
        A = System.currentTimeMillis();
        IComparingResult comparingResult = comparer.compare(indexingResult);
        B = System.currentTimeMillis();
        System.out.println("("+ObjectUtils.millisToTime(B-A)+")");
         
        System.out.print("Avvio della fase di Classifying... ");
        A = System.currentTimeMillis();
        IClassifyingResult classifyingResult = classifier.classify(comparingResult);
        B = System.currentTimeMillis();
        System.out.println("("+ObjectUtils.millisToTime(B-A)+")");
        
        System.out.print("Avvio della fase di Verifica... ");
        A = System.currentTimeMillis();
        // The golden standard is loaded inside the verification timing, so its load time counts
        // toward this phase.
        goldenStandard = config.loadGoldenStandard();
        IVerifyingResult verifyingResult = verifier.verify(preprocessingResult.getCommonSchema(), classifyingResult, goldenStandard);
        B = System.currentTimeMillis();
        System.out.println("("+ObjectUtils.millisToTime(B-A)+")");
        
        // Results are printed before they are saved, so the summary appears even if saving fails
        // later.
        verifyingResult.print();
        
        System.out.print("Salvataggio dei risultati ottenuti...");
        A = System.currentTimeMillis();
        config.afterClassifying(classifyingResult, preprocessingResult.getCommonSchema());
        config.afterVerifying(verifyingResult);
        B = System.currentTimeMillis();
        System.out.println("("+ObjectUtils.millisToTime(B-A)+")");
        
        //save to CSV
        toCSV(verifyingResult, true);
        
        // If closing the single connection throws an SQLException, it is logged and the pool's
        // close is not reached.
        try {
            config.connection().close();
            config.connectionPool().close();
        } catch (SQLException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("FINE");
    }
    
    /**
     * Writes one line per verified pair: each similarity value followed by ';', then a 0/1 label,
     * with CRLF endings. A true positive with vector [0.9, 0.4] gives "0.9;0.4;1". Both files are
     * overwritten in the working directory. With split false, every row goes to train.txt.
     */
    private void toCSV(IVerifyingResult result, boolean split){
        try {
            BufferedWriter bf;
            int j=0;
            bf = new BufferedWriter(new FileWriter("train.txt"));
           
            for(VerifiedPair p : result.verifyed()){
                IVector v = p.similarity();
                StringBuilder sb = new StringBuilder();
                for(int i=0; i < v.size(); i++){
                    sb.append(v.get(i)).append(";");
                }
                // TRUE_POSITIVE and FALSE_NEGATIVE are both real matches, so the label follows the
                // golden standard, not the classifier's decision.
                if(p.verifiedStatus()==EVerifiedStatus.TRUE_POSITIVE ||
                   p.verifiedStatus()==EVerifiedStatus.FALSE_NEGATIVE){
                    sb.append("1");
                } else {
                    sb.append("0");
                }
                sb.append("\r\n");
                bf.write(sb.toString());
                
                // after the first 10001 rows the remaining ones go to the test file
                if (split && j++==10000){
                    bf.flush();
                    bf.close();
                    bf = new BufferedWriter(new FileWriter("test.txt"));
                }
            }
            bf.flush();
            bf.close();
        } catch (IOException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void main(String[] args) {
        System.out.println("Record Linkage, Mario Rossi\n");
        
        Main main = new Main();
        main.start();
    }
    
}
