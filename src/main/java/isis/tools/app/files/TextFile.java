package isis.tools.app.files;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class TextFile {
		
	private boolean bread = false ;
	private boolean bwrite = false ;
	private FileReader fichlect;
	private FileWriter fichecr;
	private BufferedReader bufferedReader;
	private BufferedWriter bufferedWriter;
	
	/* ===============================================================================
	 * CONSTANTES
	 */ // ============================================================================
	/**
	 * Mode d'ouverture de fichier en lecture
	 */
	public static final int READ = 1;
	/**
	 * Mode d'ouverture de fichier en écriture
	 */
	public static final int WRITE = 2;
		
	/* ===============================================================================
	 * CONSTRUCTEURS
	 */ // ============================================================================
	/**
	 * Constructeur de l'objet ouverture de fichier texte
	 * @param nomfichier String
	 * @param modeouverture int
	 * @exception IOException 
	 * @exception FileNotFoundException
	 */	
	public TextFile(String nomfichier, int modeouverture) throws IOException,FileNotFoundException {
		if(modeouverture == READ) {
			this.fichlect = new FileReader(nomfichier);
			this.bufferedReader = new BufferedReader(this.fichlect);
			this.bread = true ;
		}
		if(modeouverture == WRITE) {
			this.fichecr = new FileWriter(nomfichier);
			this.bufferedWriter = new BufferedWriter(this.fichecr);
			this.bwrite = true ;
		}
	}	
	
	/* ===============================================================================
	 * MÉTHODES
	 */ // ============================================================================
	/**
	 * Permet la lecture d'une ligne du fichier texte
	 * @return String
	 * @exception IOException 
	 */
	public String readLine() throws IOException {
		return(this.bufferedReader.readLine());
	}
	
	/**
	 * Permet d'écrire une ligne dans le fichier texte
	 * @param ligne le texte à écrire
	 * @exception IOException 
	 */
	public void writeLine(String ligne) throws IOException {
		this.bufferedWriter.write(ligne);
		this.bufferedWriter.newLine();
	}
		
	/**
	 * Permet de lire un caractère dans le fichier texte
	 * @return char
	 * @exception IOException EOFException en fin de fichier
	 */
	public char readCar() throws IOException {
		int carac = this.bufferedReader.read();
		if (carac == -1) throw new EOFException();
		return (char)carac ;
	}
	
	/**
	 * Permet d'écrire un caractère dans le fichier texte
	 * @param carac le caractère à écrire
	 * @exception IOException 
	 */
	public void writeCar(char carac) throws IOException {
		this.bufferedWriter.write((new Character(carac)).toString());
	}
	
	/**
	 * Méthode de fermeture du fichier texte
	 * @exception IOException 
	 */
	public void close() throws IOException {
		
		if(this.bread) {
			this.bufferedReader.close();
			this.fichlect.close();
			this.bread = false ;
		}
		if(this.bwrite) {
			this.bufferedWriter.close();
			this.fichecr.close();
			this.bwrite = false ;
		}
	}
}
