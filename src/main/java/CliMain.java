/*
 * Reads command line flags into an input path, output path, command and override flag, then drives
 * a FabanWaveTool. For create, it loads the input JSON, parses the topology, generates waves and
 * saves the result, each step running only when the previous one returned true. For validate, it
 * loads, parses the topology and Faban configuration, then validates. A later command flag
 * replaces an earlier one.
 */
import topology.FabanWaveTool;

/**
 * A command line interface class listening to input parameter and starting the FabanWaveTool.
 */
class CliMain {
	/**
	 * Takes the arguments as input to execute create or validate with the specified paths.
	 * Alternatively help can be used to print information to the console.
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		// Empty strings mean the option was not given, and an empty command reaches the default
		// branch.
		String inputfile="", outputfile="", command="";
		boolean override=false;
		for(int i=0; i<args.length; i++) {
			switch(args[i])
			{
				case "-create":
					command="create";
					break;
				case "-validate":
					command="validate";
					break;
				case "-i":
					// A following token that starts with "-" is treated as another flag, so a path
					// starting with "-" is rejected; ++i consumes the path.
					if(i+1<args.length && !args[i+1].startsWith("-"))
						inputfile=args[++i];
					else
					{
						System.out.println("No input path specified");
						return;
					}
					break;
				case "-o":
					if(i+1<args.length && !args[i+1].startsWith("-"))
						outputfile=args[++i];
					else
					{
						System.out.println("No output path specified");
						return;
					}
					break;
				case "-O":
					override=true;
					break;
				case "-help":
					command="help";
					break;
				default:
					System.out.println("Unknown argument: \""+args[i]+"\". Use \"-help\" as argument for more information.");
					return;
			}
		}
		
		FabanWaveTool tool = new FabanWaveTool();
		switch(command)
		{
		case "create":
			// With no -o and no -O, the empty output path counts as the input path, so "-create -i
			// a.json" prints the message below.
			if((!outputfile.isEmpty() && !outputfile.equals(inputfile)) || override)
			{
				if(tool.loadJsonFile(inputfile)) {
					if(tool.parseTopology()) {
						if(tool.generateWaves()) {
							// With -O and no -o, the result overwrites the input file.
							if(outputfile.length()>0)
								tool.saveJsonFile(outputfile);
							else
								tool.saveJsonFile(inputfile);
						}
					}
				}
			}
			else
			{
				System.out.println("Path for output is equal to the input path. Specify a different path or set the override flag -O to override the input file.");
				return;
			}
			break;
		case "validate":
			if(tool.loadJsonFile(inputfile)) {
				// Each step runs only if the previous one returned true; nothing is printed here
				// on failure.
				if(tool.parseTopology())
					if(tool.parseFabanConfiguration())
						tool.validateFabanConfiguration();
			}
			break;
		case "help":
			System.out.println("Option \t\tMeaning" + "\n");
			System.out.println("-i <path> \tSpecifies the path of the input json file.");
			System.out.println("-o <path> \tSpecifies the path of the output json file. (optional)");
			System.out.println("-create \tReads the topology information stored in the input json file\n\t\tand creates a valid Faban Configuration.");
			System.out.println("-validate \tReads the topology and Faban Configuration information stored\n\t\tin the input json file and validates the correctness of the last.");
			System.out.println("-O \t\tOverrides the inputfile if no outputfile was specified.");
			System.out.println("-help \t\tShows this output.");
			break;
		default:
			System.out.println("Could not detect a command");
		}
	}
}
