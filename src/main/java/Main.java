/*
 * Runs a record-linkage pipeline end to end from a pluggable ConfigLoader and prints the elapsed
 * time of each stage. The loader builds the config first, and the config then supplies each stage
 * object. Data flows from preprocessing through optional weight estimation, indexing, comparing,
 * classifying and verification against a golden standard. Each stage's result feeds the next, and
 * the config is shared state that receives the weights and the final results. The verified pairs'
 * similarity vectors are then written to text files as labelled rows, and the database connection
 * and pool are closed.
 */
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
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.components.IWeights;
import model.pairs.VerifiedPair;

import utils.ObjectUtils;
import utils.math.IVector;

public class Main 
{

	/**
	 * Config built by the loader; it supplies every stage object and receives weights and results,
	 * so it lives for the whole run.
	 */
	private ConfigLoader              config;
	
	private IPreprocesser             preprocesser;
	private IWeightsEstimator         weightsEstimator;
	private IIndexer                  indexer;
	private IComparer                 comparer;
	private IClassifier               classifier;
	private IVerifier                 verifier;

	private GoldenStandard            goldenStandard;
	
	
	public void start()
	{
		// The constructor reference is a Supplier, so the default loader is only built inside
		// start(Supplier), within the timed configuration step.
		start(LoaderBCC400Marino::new);
	}

	public void start(Supplier<ConfigLoader> loader)
	{
		IPreprocessingResult  preprocessingResult;
		IIndexingResult       indexingResult;
		IComparingResult      comparingResult;
		IClassifyingResult    classifyingResult;
		IVerifyingResult      verifyingResult;
                System.out.println(ObjectUtils.millisToTime(System.currentTimeMillis()));
		System.out.print("Lettura delle configurazioni... ");
		long startTime = System.currentTimeMillis();

		//CARICAMENTI
		config=loader.get();
		
		// The classifier is not fetched here; it is requested after the weights are set on config.
		preprocesser     = config.preprocesser();
		weightsEstimator = config.weightEstimator();
		indexer          = config.indexer();
		comparer         = config.comparer();
		verifier         = config.verifier();
		
		long endTime = System.currentTimeMillis();
		System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ")");
		
		System.out.print("Avvio della fase di Data-Preprocessing... ");
		startTime = System.currentTimeMillis();
		preprocessingResult = preprocesser.preprocess(config);
		endTime   = System.currentTimeMillis();
		System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ") " + ObjectUtils.recordPerSecond(config,preprocessingResult,(endTime - startTime)));


		// A null estimator skips estimation and keeps whatever weights the config already holds.
		if(weightsEstimator != null)
		{
			System.out.print("Stimo i pesi per i vari fields... ");
			startTime          = System.currentTimeMillis();
			IWeights   weights =  weightsEstimator.estimate(preprocessingResult);
			config.setWeights(weights);
			endTime            = System.currentTimeMillis();
			System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ")");
		}
		else
		{
			// Both branches call setWeights before the classifier is built, so the setter always
			// runs once.
			config.setWeights(config.getWeights());
		}
		// Requested only after setWeights, so the config holds the weights whenever the classifier
		// is built.
		classifier       = config.classifier();


		System.out.print("Avvio della fase di Indexing... ");
                startTime = System.currentTimeMillis();		
		indexingResult   = indexer.index(preprocessingResult);
                endTime   = System.currentTimeMillis();
                System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ")");
		
		System.out.print("Avvio della fase di Comparing... ");
		startTime      = System.currentTimeMillis();				
		comparingResult = comparer.compare(indexingResult);
		endTime        = System.currentTimeMillis();
		System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ")");
		
		System.out.print("Avvio della fase di Classifying... ");
		startTime          = System.currentTimeMillis();
		classifyingResult  = classifier.classify(comparingResult);
		endTime            = System.currentTimeMillis();
		System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ")");
		
		System.out.print("Avvio della fase di Verifica... ");
		startTime          = System.currentTimeMillis();
		// The golden standard is loaded within the verification timing, so its load time is
		// included in that stage's figure.
		goldenStandard     = config.loadGoldenStandard();
		verifyingResult    = verifier.verify(preprocessingResult.getCommonSchema(), classifyingResult,goldenStandard);
		endTime            = System.currentTimeMillis();
		System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ")");
		verifyingResult.print();
		
		System.out.print("Salvataggio dei risultati ottenuti...");
		startTime          = System.currentTimeMillis();
		// Classification results are saved before verification results, each with the config.
		config.afterClassifying(classifyingResult,preprocessingResult.getCommonSchema());
		config.afterVerifying(verifyingResult);
		endTime          = System.currentTimeMillis();
		System.out.println("(" +ObjectUtils.millisToTime(endTime - startTime) + ")");

		// esporta i vettori di similarita' in un csv
		toCSV(verifyingResult, true);
		// A failed close is only logged; the run still prints its final line.
		try {
			config.connection().close();
			config.connectionPool().close();
		} catch (SQLException ex) {
			Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
		}
		System.out.println("FINE");
	}

	/**
	 * Writes one line per verified pair: each similarity component followed by ';', then a label
	 * and CRLF. For example, a vector [0.9, 0.5] on a TRUE_POSITIVE pair gives "0.9;0.5;1". With
	 * split set, the first 10001 pairs go to train.txt and every later pair to test.txt. Otherwise
	 * everything goes to train.txt.
	 */
	private void toCSV(IVerifyingResult result, boolean split) {
		try {
			BufferedWriter bf = new BufferedWriter(new FileWriter("train.txt"));
			int count = 0;
			for (final VerifiedPair p : result.verifyed()) {
				IVector v = p.similarity();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < v.size(); i++) {
					sb.append(v.get(i)).append(";");
				}
				// TRUE_POSITIVE and FALSE_NEGATIVE get label 1; every other status gets 0.
				if (p.verifiedStatus() == EVerifiedStatus.TRUE_POSITIVE || p.verifiedStatus() == EVerifiedStatus.FALSE_NEGATIVE) {
					sb.append("1");
				} else {
					sb.append("0");
				}
				sb.append("\r\n");
				bf.write(sb.toString());
				// splittiamo i dati
				if (split) {
					// The post-increment compares the old value. count is 10000 while the 10001st
					// pair is handled, so the switch happens after that pair is written, and it
					// happens only once.
					if (count++ == 10000) {
						bf.flush();
						bf.close();
						bf = new BufferedWriter(new FileWriter("test.txt"));
					}
				}
			}
			bf.flush();
			bf.close();
		} catch (IOException ex) {
			Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	
	public static void main(String[] args) 
	{
		System.out.println("Record Linkage, Anna Verdi\n");
		Main main = new Main();
		main.start();
	}

}
